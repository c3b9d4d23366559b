/*
 * Holds the editor's shared constants as implicitly public static final fields, which any class in
 * this package implementing the interface can use unqualified. It groups scroll step sizes, keys
 * for info messages tied to editor modes, group names, and identifier and command strings.
 */
package droid.editor;

interface EditorConstants {
	/**
	 * The fast step is four times the normal one, 32 against 8.
	 */
	public static final int SCROLL_SPEED = 8;
	public static final int FAST_SCROLL_SPEED = 32;

	/**
	 * Each constant's value is its name in lower case, so code matching these keys compares the
	 * lower-case strings.
	 */
	public static final String INFO_MODIFIED = "info_modified";
	public static final String INFO_LOCATION = "info_location";
	public static final String INFO_MODE_DRAW = "info_mode_draw";
	/**
	 * The value ends in "_tile" although the constant name does not; anything looked up by this
	 * key must use the value as written.
	 */
	public static final String INFO_MODE_CHOOSE = "info_mode_choose_tile";
	public static final String INFO_MODE_DRAW_SWITCH_CHANGES = "info_mode_draw_switch_changes";
	public static final String INFO_MODE_MINIMAP = "info_mode_minimap";
	public static final String INFO_MODE_CHOOSE_ACTION_ITEM = "info_mode_choose_action_item";
	public static final String INFO_MODE_TELEPORT_DESTINATION = "info_mode_teleport_destination";
	public static final String INFO_MODE_WAYPOINT = "info_mode_waypoint";
	public static final String INFO_MODE_ENTER_SCRIPT_ID = "info_mode_enter_script_id";

	public static final String GROUP_HUD = "hud";
	public static final String GROUP_INFO = "info";
	public static final String GROUP_MAIN = "main";
	public static final String GROUP_CHOOSE = "choose";
	public static final String GROUP_CHOOSE_ACTION_ITEM = "action";

	public static final String ID_SHOW_HUD = "id_show_hud";
	/**
	 * It holds "hud", the same value as GROUP_HUD, so a plain string comparison cannot tell the
	 * two apart.
	 */
	public static final String HUD = "hud";
	public static final String ID_NEW = "id_new";
	public static final String ID_LOAD = "id_load";
	public static final String ID_SAVE = "id_save";
	public static final String ID_SAVEAS = "id_saveas";
	public static final String ID_UNDO = "id_undo";
	public static final String ID_CHOOSE = "id_choose";
	public static final String ID_MINIMAP = "id_minimap";
	public static final String ID_CUT = "id_cut";
	public static final String ID_COPY = "id_copy";
	public static final String ID_PASTE = "id_paste";
	public static final String ID_CLOSE = "id_close";
	public static final String COMMAND_TEST = "test-map";
	/**
	 * Unlike the other command strings, this value and the next end in a hyphen.
	 */
	public static final String COMMAND_SET_WAYPOINT = "set-waypoint-";
	public static final String COMMAND_GOTO_WAYPOINT = "goto-waypoint-";
	public static final String COMMAND_REPLACE_TILES = "replace-tiles";
	public static final String ID_PALETTE = "id_palette";
	public static final String ID_PREV_SET = "id_prev_set";
	public static final String ID_NEXT_SET = "id_next_set";
	public static final String ID_PREV = "id_prev";
	public static final String ID_NEXT = "id_next";
	public static final String ID_OK = "id_ok";
	public static final String ID_CANCEL = "id_cancel";
	public static final String MINIMAP = "minimap";
	public static final String ID_DONE = "id_done";
}
