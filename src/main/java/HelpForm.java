/*
 * A text screen with one back command. Modes 0 and 1 show the instructions and any other mode
 * shows the about text. Mode 1 is opened from the game and modes 0 and 2 from the menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpForm extends Form implements CommandListener{

	private ElementMidlet midlet;
	private int mode;

	public HelpForm(ElementMidlet m, int mode) {
		super("游戏");
		midlet = m;
		this.mode = mode;
		
		if(mode == 0 || mode == 1 ){
			this.append("游戏说明：\n1.游戏背景请参照游戏前情文字。\n2.主角在每关都要完成解救树人的任务，解救树人后与之对话可以得到游戏线索。\n3.解救村长与之对话后可以得到精灵，获得三种属性的攻击能力。\n火属性：打爆障碍物和木桶。\n冰属性：可以在水面上形成冰层，使主角在水面上行走。\n木属性：可以推动木桶。\n按键说明：\n1.控制方向：方向键；数字2、4、6、8键。\n2.数字5键：对话；攻击。一直按住后可畜力攻击(该技能需要攻击敌人收集到灵魂后使用)。\n3.数字1键：更换主角攻击属性值。(属性值为循环式更换，主角一开始只有火属性攻击)。\n4.数字3键：必杀技攻击(需要获得精灵和魔法书后才能使用)。");
		} else {
			this.append("游戏关于:\n示例游戏工作室版权所有\n客服电话：\n000-00000000\n邮箱：\nservice@game-studio.example\n更多详情请访问：www.game-studio.example");
		}

		this.addCommand(new Command("返回", Command.BACK, 0));
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.BACK) {
			// Setting midlet.state releases the run loop from its idle state 99. Modes other than
			// 0, 1 and 2 leave it idle.
			if (mode == 0 || mode == 2) {
				midlet.display.setCurrent(midlet.menu);
				midlet.state = 0;
			} else if (mode == 1) {
				midlet.display.setCurrent(midlet.gameScreen);
				midlet.state = 1;
			}
		}
	}
}
