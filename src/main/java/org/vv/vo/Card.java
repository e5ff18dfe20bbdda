package org.vv.vo;

import java.io.Serializable;

/**
 * One pinyin card: its front and back image names under imgs/ and its sound asset name.
 */
public class Card implements Serializable {
	private int id;
	private String imgFore;
	private String imgBack;
	private String soundName;

	public Card(int id, String imgFore, String imgBack, String soundName) {
		this.id = id;
		this.imgFore = imgFore;
		this.imgBack = imgBack;
		this.soundName = soundName;
	}

	public String getImgFore() {
		return imgFore;
	}

	public String getImgBack() {
		return imgBack;
	}

	public String getSoundName() {
		return soundName;
	}
}
