/*
 * Converts Android key events into the key codes the game expects. Menu, clear and delete get
 * fixed codes up front. Keys that produce a character return that character. Back, home and the
 * volume keys without a character become special codes. The volume keys also change the music
 * stream volume through BuNiaoPS.audioManager.
 */
package app.ui;

import android.media.AudioManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.mr.buniao.ps.BuNiaoPS;

/**
 * 按键转换, 将Android的按键值转换为游戏使用的按键值。
 */
public final class KeyMapper {
	/**
	 * 键盘映射表
	 */
	KeyCharacterMap keyMap;

	/**
	 * @param deviceId 设备id
	 */
	public KeyMapper(int deviceId) {
		// Loaded once per device id; translate looks characters up in this map for every event.
		this.keyMap = KeyCharacterMap.load(deviceId);
	}
	/**
	 * 转换按键值。可输入字符的按键返回对应的字符, 音量键同时调整音量。
	 * @param keyCode
	 * 		  Android的keyCode
	 * @param keyEvent
	 * 		  按键事件
	 * @return
	 * 		  游戏使用的keyCode
	 */
	public final int translate(int keyCode, KeyEvent keyEvent) {
    	
		int mKeyCode = keyCode;
		if(mKeyCode==KeyEvent.KEYCODE_MENU) {
			mKeyCode = -111;
		}
		else if(mKeyCode!=KeyEvent.KEYCODE_CLEAR && mKeyCode!=KeyEvent.KEYCODE_DEL) {
			final int mKeyCodeDevice  = keyEvent.getKeyCode();
			final int deviceMetaState = keyEvent.getMetaState();
			// 按键对应的字符, 不可输入字符时为0
			final int unicodeChar = this.keyMap.get(mKeyCodeDevice, deviceMetaState);
			final boolean isClear = mKeyCode == KeyEvent.KEYCODE_CLEAR;
			final boolean isBack = mKeyCode == KeyEvent.KEYCODE_BACK;
			final boolean isMenu = mKeyCode == KeyEvent.KEYCODE_MENU;
			int gameAction;
			// gameAction is used only to set isDpad; the numbers themselves are never returned.
			switch (mKeyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					gameAction = 1;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					gameAction = 6;
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					gameAction = 2;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					gameAction = 5;
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					gameAction = 8;
					break;
				default:
					gameAction = 0;
					break;
			}
			final boolean isDpad = gameAction != 0;
			final boolean isVolumeUp = mKeyCode == KeyEvent.KEYCODE_VOLUME_UP;
			final boolean isVolumeDown = mKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
			final boolean isHome = mKeyCode == KeyEvent.KEYCODE_HOME;
			/** 功能键
			*/
			if(unicodeChar == 0 && (isHome || isDpad || isClear || isBack || isMenu || isVolumeUp || isVolumeDown)) {
				// A D-pad key with no character matches none of these branches, so it keeps its
				// Android code: DPAD_UP returns 19 unchanged.
				if(isVolumeUp) {
					BuNiaoPS.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					mKeyCode = -13;
				}
				else if(isVolumeDown) {
					BuNiaoPS.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					mKeyCode = -14;
				}
				else if(isBack) {
					mKeyCode = 32768;
				}
				else if(isHome) {
					mKeyCode = 2097152;
				}
				else if(isMenu) {
					mKeyCode = 1048576;
				}
			}
			else {
				// A key that the map gives a character returns that character code, even if it is
				// listed above. A key with no character that is not listed returns 0.
				mKeyCode = unicodeChar;
			}
		}
		else {
			mKeyCode = -8;
		}
		return mKeyCode;
	}
}
