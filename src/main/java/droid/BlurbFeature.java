package droid;

import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.resources.TextResource;

/**
 * Blurb data
 */
public class BlurbFeature extends Feature {

	/**
	 * Indexed directly by a feature's armour value, so that value must stay within 0 to 6.
	 */
	public static final String[] ARMOUR = {"NONE", "KEVLAR", "KEVLAR", "PLASTEEL", "PLASTEEL", "TITANIUM", "NANOMESH"};

	private String number;
	private String title;
	private int height;
	private String drive;
	private TextResource description;

	/**
	 * Constructor
	 */
	public BlurbFeature() {
		super();
	}

	/**
	 * Constructor
	 * @param name
	 */
	public BlurbFeature(String name) {
		super(name);
	}

	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the height
	 */
	public final int getHeight() {
		return height;
	}

	/**
	 * @return the drive
	 */
	public final String getDrive() {
		return drive;
	}

	/**
	 * @return the description
	 */
	public final String getDescription() {
		// Returns the text of the description resource, not the resource itself.
		return description.getText();
	}

}
