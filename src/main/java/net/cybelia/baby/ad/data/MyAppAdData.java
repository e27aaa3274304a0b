package net.cybelia.baby.ad.data;

/**
 * 自己的APP：图标是应用内的资源
 * 
 */
public class MyAppAdData extends AbstractAdData {

	/** 图标的资源id，没有时为0 */
	private int icon;

	/**
	 * The icon resource is kept beside the image link held by the superclass.
	 */
	public MyAppAdData(String image, String name, String desc, String url, int icon) {
		super(image, name, desc, url);
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

}
