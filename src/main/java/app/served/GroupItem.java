package app.served;

/**
 * Item group yang bisa dipilih pada dialog pilih group.
 */
public class GroupItem {
	/**
	 * groupId is matched as "#id#" against the stored selection strings.
	 */
	public int groupId;
	public String groupName;
	public boolean selected = false;
}
