/*
 * Stand-in for the cocos2d-android engine's CCTextureCache (the engine is outside code, see
 * README). An image is opened from the assets and its size read from the PNG header; a missing
 * image fails, as on a device.
 */
package org.cocos2d.nodes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static final CCTextureCache shared = new CCTextureCache();
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		return shared;
	}

	public synchronized CCTexture2D addImage(String path) {
		CCTexture2D tex = textures.get(path);
		if (tex != null)
			return tex;
		try {
			InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(path);
			try {
				DataInputStream data = new DataInputStream(in);
				data.skipBytes(16); // signature, IHDR length and type
				tex = new CCTexture2D(data.readInt(), data.readInt());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Can't load image " + path, e);
		}
		textures.put(path, tex);
		return tex;
	}

	public synchronized void removeTexture(String path) {
		textures.remove(path);
	}

	public synchronized void removeAllTextures() {
		textures.clear();
	}
}
