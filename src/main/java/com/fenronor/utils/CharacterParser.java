/*
 * A stateless singleton that turns Chinese text into toneless pinyin through PinyinHelper.
 */
package com.fenronor.utils;

import com.github.houbb.pinyin.constant.enums.PinyinStyleEnum;
import com.github.houbb.pinyin.util.PinyinHelper;

/** 汉字转换成拼音 */
public class CharacterParser {

	private static final CharacterParser INSTANCE = new CharacterParser();

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	/** The pinyin of a name read as words, without tones; other characters stay as they are. */
	public String getSelling(String chs) {
		// The empty connector joins the syllables directly, so 北京 becomes beijing.
		return PinyinHelper.toPinyin(chs, PinyinStyleEnum.NORMAL, "");
	}
}
