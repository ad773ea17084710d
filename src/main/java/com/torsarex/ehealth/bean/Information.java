package com.torsarex.ehealth.bean;

/**
 * 健康资讯: an article's title and its content.
 */
public class Information {

	private String name; // 标题
	/**
	 * Body of the article, kept exactly as it was sent.
	 */
	private String content; // 内容

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

}
