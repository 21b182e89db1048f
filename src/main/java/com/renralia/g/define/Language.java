package com.renralia.g.define;

/**
 * リソースの言語設定
 */
public enum Language {
	/** 日本語 */
	JAPANESE,
	/** 英語 */
	ENGLISH
}
