package net.cybelia.baby.bmob;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.BmobObject;

import net.cybelia.baby.litepal.LocalStory;
import net.cybelia.baby.util.HtmlUtils;
import net.cybelia.baby.util.TranslateUtils;

/**
 * A story of the cloud's Story table (only rows with visibility true are shown); the story tab
 * caches it as a LocalStory row.
 */
public class Story extends BmobObject {

	private String title;
	private String brief;
	private String image;
	private String url;
	private String content;
	/**
	 * Read by cloud queries only; no getter, and it is not cached.
	 */
	private Boolean visibility;

	public Story() {

	}

	/**
	 * Rebuilds a story from the cache. visibility stays null because LocalStory does not store it.
	 */
	public Story(LocalStory localStory) {
		setObjectId(localStory.getObjectId());
		setCreatedAt(localStory.getCreatedAt());
		setUpdatedAt(localStory.getUpdatedAt());
		this.title = localStory.getTitle();
		this.brief = localStory.getBrief();
		this.image = localStory.getImage();
		this.url = localStory.getUrl();
		this.content = localStory.getContent();
	}

	public String getTitle() {
		return title;
	}

	public String getBrief() {
		return brief;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The reader's page: the story's picture above its content, in the user's script.
	 */
	public String toHtml(Context context) {
		// Null or empty content gives "". Only the content is translated, never the image link.
		String html = TextUtils.isEmpty(content) ? "" : TranslateUtils.translate(context, content);
		if (!TextUtils.isEmpty(image)) {
			// The image goes first, so it sits above the text. With neither image nor content the
			// page is "".
			html = HtmlUtils.getImageHtml(image) + html;
		}
		return html;
	}
}
