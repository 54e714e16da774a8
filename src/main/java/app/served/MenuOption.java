/*
 * Plain holder for an integer group code, a display label and a selected flag, all set by the
 * constructor.
 */
package app.served;

public class MenuOption {
	public int groupCode;
	public String label;
	public boolean selected = false;
	
	public MenuOption(int groupCode, String label, boolean selected) {
		this.groupCode = groupCode;
		this.label = label;
		this.selected = selected;
	}
}
