package net.cybelia.baby.ad.data;

import android.content.Context;

import net.cybelia.baby.data.ITranslate;
import net.cybelia.baby.util.TranslateUtils;

/**
 * 广告/推荐APP的数据
 * 
 */
public abstract class AbstractAdData implements ITranslate {

	/** 图片的链接 */
	private String image;
	private String name;
	private String desc;
	/** 下载或打开的链接 */
	private String url;

	/**
	 * Only subclasses create ad data.
	 */
	protected AbstractAdData(String image, String name, String desc, String url) {
		this.image = image;
		this.name = name;
		this.desc = desc;
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 按语言转换名字和描述
	 */
	@Override
	public void translate(Context context) {
		// Name and desc are overwritten in place, so a second call translates already translated
		// text. image and url are never translated.
		name = TranslateUtils.translate(context, name);
		desc = TranslateUtils.translate(context, desc);
	}

	@Override
	public String toString() {
		return "AbstractAdData{" +
				"image='" + image + '\'' +
				", name='" + name + '\'' +
				", desc='" + desc + '\'' +
				", url='" + url + '\'' +
				'}';
	}

}
