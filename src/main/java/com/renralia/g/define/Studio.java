package com.renralia.g.define;

/**
 * 使用するWebサーバの選択
 */
public enum Studio {
	/** 恵比寿 */
	EBISU
}
