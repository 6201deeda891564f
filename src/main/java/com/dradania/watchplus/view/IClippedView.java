package com.dradania.watchplus.view;

/**
 * Views revealed or hidden in part, controlled by a clip type, a direction and a rate.
 */
public interface IClippedView {

	public enum ClipType {
		NONE,
		PARTIAL_IN,
		PARTIAL_OUT,
		FULL
	}
	
	public enum ClipDirection {
		TOP_TO_BOTTOM, //1: 上 -> 下
		BOTTOM_TO_TOP, //2: 下 -> 上
		RIGHT_TO_LEFT, //3: 右 -> 左
		LEFT_TO_RIGHT, //4: 左 -> 右
		IN_TO_OUT, //5: 中心 -> 周囲
		OUT_TO_IN, //6: 周囲 -> 中心
		CLOCK_WISE, //7: 時計回り
		COUNTER_CLOCK_WISE, //8: 反時計回り
	}
	
	void setType(ClipType type);
	
	void setClippedRate(float rate);
	
	void setDirection(ClipDirection direction);
	
	/**
	 * すでに回転されているView の時計回りに対し、対柄回転させる関数。
	 */
	void setStartRotation(float rotate);
}
