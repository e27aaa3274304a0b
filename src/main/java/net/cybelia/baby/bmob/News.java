package net.cybelia.baby.bmob;

import cn.bmob.v3.BmobObject;

import net.cybelia.baby.litepal.LocalNews;

/**
 * An article of the cloud's News table (only rows with visibility 1 are shown); the news tab
 * caches it as a LocalNews row.
 */
public class News extends BmobObject {

	private String title;
	private String brief;
	private String thumbnail;
	private String url;
	private String content;
	private String source;
	/**
	 * Read by cloud queries only; it has no getter and is not cached locally.
	 */
	private Integer visibility;

	/**
	 * Bmob builds query results through this no-argument constructor.
	 */
	public News() {

	}

	/**
	 * Rebuilds an article from the cache. visibility stays null because LocalNews does not store
	 * it.
	 */
	public News(LocalNews localNews) {
		setObjectId(localNews.getObjectId());
		setCreatedAt(localNews.getCreatedAt());
		setUpdatedAt(localNews.getUpdatedAt());
		this.title = localNews.getTitle();
		this.brief = localNews.getBrief();
		this.thumbnail = localNews.getThumbnail();
		this.url = localNews.getUrl();
		this.content = localNews.getContent();
		this.source = localNews.getSource();
	}

	public String getTitle() {
		return title;
	}

	public String getBrief() {
		return brief;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	public String getSource() {
		return source;
	}
}
