/*
 * Lazily created singleton that keeps the Resources, Context, AssetManager and GL10 handles used
 * to open internal files, raw resources and assets and to turn bitmaps into OpenGL textures.
 * initialize must run before any file, resource or asset call, and setGL before any texture call,
 * since those methods use the stored handles directly. Each texture method decodes a bitmap,
 * uploads it as a new GL texture and records the id, width and height in a Texture. releaseGL and
 * releaseInstance only drop references, and an instance later built by getInstance has no handles
 * until it is initialized again.
 */
package elvatix.android.games.candyland;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class ResourceManager
{
	// Singleton instance
	private static ResourceManager loader = null;
	
	private GL10 gl;
	private Resources resources;
	private AssetManager assets;
	private Context context;
	
	public void releaseGL()
	{
		gl = null;
	}
	
	public static ResourceManager getInstance()
	{
		if (loader == null)
			loader = new ResourceManager();
		return loader;
	}
	
	public static void releaseInstance()
	{
		if (loader != null)
		{
			loader = null;
		}
	}
	
	public String[] getInternalFilesList()
	{
		if (context == null)
			Log.d("ResourceManager", "Context is null");
		return context.fileList();
	}
	
	public boolean deleteInternalFile(String name)
	{
		return context.deleteFile(name);
	}
	
	public FileInputStream getInternalInputFile(String name) throws FileNotFoundException
	{
		return context.openFileInput(name);
	}
	
	public FileOutputStream getInternalOutputFile(String name, int mode) throws FileNotFoundException
	{
		return context.openFileOutput(name, mode);
	}
	
	public InputStream getRawResource(int id)
	{
		return resources.openRawResource(id);
	}
	
	public Bitmap getBitmap(int drawable)
	{
		return BitmapFactory.decodeResource(resources, drawable);
	}
	
	public Texture getTexture(int drawable)
	{
		Bitmap b = BitmapFactory.decodeResource(resources, drawable);
		Texture t = new Texture();
		t.id = loadTexture(b);
		t.width = b.getWidth();
		t.height = b.getHeight();
		return t;
	}
	
	/**
	 * Prints the stack trace and returns null when the asset cannot be opened.
	 */
	public Bitmap getBitmap(String path)
	{
		InputStream in;
		try
		{
			in = assets.open(path);
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		
		Bitmap b = BitmapFactory.decodeStream(in);
		closeAsset(in);
		return b;
	}
	
	public Texture getTexture(String path)
	{
		InputStream in;
		try
		{
			in = assets.open(path);
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		
		Bitmap b = BitmapFactory.decodeStream(in);
		closeAsset(in);
		
		Texture texture = new Texture();
		texture.id = loadTexture(b);
		texture.width = b.getWidth();
		texture.height = b.getHeight();
		
		return texture;
	}
	
	/**
	 * Closes an asset stream once its bitmap is decoded.
	 */
	private void closeAsset(InputStream in)
	{
		try
		{
			in.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run on the thread where the GL context is current; linear filtering and edge clamping
	 * are set on the new texture, and an unpack alignment of 1 lets rows of any byte width upload.
	 */
	private int loadTexture(Bitmap b)
	{
		// glGenTextures overwrites the -1 with the generated texture name.
		int[] textures = {-1};
		
		if (gl == null)
			Log.d("ResourceManager", "gl is null");
		
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		// Uploads the bitmap as level 0 of the bound texture, with GLUtils taking the format from
		// the bitmap.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
		
		return textures[0];
	}
	
	public Texture getTextureFromBitmap(Bitmap b)
	{
		int id = loadTexture(b);
		Texture t = new Texture();
		t.id = id;
		t.width = b.getWidth();
		t.height = b.getHeight();
		return t;
	}
	
	public Context getApplicationContext()
	{
		return context;
	}

	public void setGL(GL10 gl)
	{
		this.gl = gl;
	}

	public void initialize(Resources r, Context c)
	{
		this.resources = r;
		this.context = c;
		this.assets = c.getAssets();
	}
}
