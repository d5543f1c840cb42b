/*
 * Plain holder for the enter and exit animation pair of a screen transition.
 */
package com.beldator.showact;

public class AnimActivityData {
	public int enterAnim;
	public int exitAnim;

	public AnimActivityData() {
		enterAnim = 0;
		exitAnim = 0;
	}
}
