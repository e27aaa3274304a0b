package net.cybelia.baby.ad.data;

/**
 * APP的广告
 * 
 */
public class AppAdData extends AbstractAdData {

	/***
	 * 构造函数
	 * 
	 * @param image	APP图片的链接
	 * @param name	APP的名字
	 * @param desc	APP的描述
	 * @param url	APP下载的链接
	 * 
	 */
	public AppAdData(String image, String name, String desc, String url) {
		// Passes the four fields straight through unchanged, in the order image, name, desc, url.
		super(image, name, desc, url);
	}
	
	@Override
	public String toString() {
		return super.toString();
	}

}
