/*
 * Accepts any file whose name ends, in any letter case, with .mp3, .ogg, .wav or .m4a; the
 * directory argument is never consulted.
 */
package com.ralrovik.tag.dialog;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the audio files of a ringtone or notification folder.
 */
public class Mp3Filter2 implements FilenameFilter {
	public boolean accept(File dir, String name) {
		String n = name.toLowerCase();
		return n.endsWith(".mp3") || n.endsWith(".ogg") || n.endsWith(".wav") || n.endsWith(".m4a");
	}
}
