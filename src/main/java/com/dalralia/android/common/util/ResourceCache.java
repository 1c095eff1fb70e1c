package com.dalralia.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * An abstract, disk-based cache of resources. Subclass to use, specifying parameters.
 */
public abstract class ResourceCache {
	private static final String TAG = LogUtil.tagFor(ResourceCache.class);
	/**
	 * This static registry is not synchronized; register, findByName and trimCachesToLevel must
	 * not run at the same time.
	 */
	private static final Map<String,ResourceCache> cachesByName;
	
	static {
		cachesByName = new HashMap<String,ResourceCache>();
	}
	
	//Instance members
	private String name;
	private File directory;
	private long maxSize;
	private long maxAgeMillis;
	private boolean encrypted;
	private int trimLevel;
	private CacheKey key;

	/**
	 * You must place resource files in the directory
	 * provided by <code>dir+"/"+name</code>.
	 * @param name A unique name for this resource cache
	 * @param dir The absolute path to the root directory to use
	 * @param maxSize Maximum size of the cache directory, in bytes
	 * @param maxAgeMillis Maximum age of resources in the cache, or zero for no limit (except maxSize)
	 * @param encrypted Flag indicating that the cached data should be encrypted, using a key kept in the shared preferences
	 * @param trimLevel The level at which this cache should be trimmed to zero
	 * @throws IOException If any error occurs relating to {@code dir}
	 */
	@SneakyThrows
	protected ResourceCache(
		Context ctx,
		String name,
		File dir,
		long maxSize,
		long maxAgeMillis,
		boolean encrypted,
		int trimLevel
	) {
		this.name = name;
		this.directory = new AttachmentFile(dir, this.name);
		this.maxSize = maxSize;
		this.maxAgeMillis = maxAgeMillis;
		this.encrypted = encrypted;
		this.trimLevel = trimLevel;
		
		if(!this.directory.exists()) {
			if(!this.directory.mkdirs()) {
				throw new IOException(
					"Could not create cache directory: " + this.directory.getName()
				);
			}
		} else if(!this.directory.isDirectory()) {
			throw new IOException(
				"Given cache directory " + this.directory.getName() + " is not a directory"
			);
		}
		
		// The key is stored in preferences. If no stored key exists, any existing files are
		// cleared first, because they cannot be decrypted with a newly generated key.
		if(this.encrypted) {
			try {
				PrefsStore prefs = new PrefsStore(ctx);
				String keyStr = prefs.getString("FmResourceCacheKey", null);
				
				if(keyStr == null) {
					//Key doesn't exist: Clear and generate a new one
					this.clear();
					this.key = CipherUtils.generateKey();
					SharedPreferences.Editor editor = prefs.editor();
					editor.putString("FmResourceCacheKey", this.key.toString());
					editor.commit();
				} else {
					//Key was loaded: Extract byte[] and create Key instance
					this.key = CipherUtils.keyFromString(keyStr);
				}
			} catch(Exception e) {
				LogUtil.error(TAG, "Error init:" + e.getMessage());
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The layout is a short length plus bytes for key and meta, then an int length plus payload.
	 * The short casts limit key and meta to 32767 bytes, since larger values read back as
	 * negative.
	 */
	private byte[] serializeEntry(EncryptedEntry entry)
	throws IOException {
		//Write the fields into the stream
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bytesOut);
		dataOut.writeShort((short)entry.getIv().length);
		dataOut.write(entry.getIv());
		dataOut.writeShort((short)entry.getTransformation().length);
		dataOut.write(entry.getTransformation());
		dataOut.writeInt(entry.getPayload().length);
		dataOut.write(entry.getPayload());
		dataOut.flush();
		
		//But slurp it up as a byte[]
		byte[] bytes = bytesOut.toByteArray();
		dataOut.close();
		bytesOut.close();
		return bytes;
	}
	
	private byte[] encrypt(byte[] bytes)
	throws IOException {
		// Null and empty input pass through unencrypted, and decrypt passes them back unchanged,
		// so these two stay symmetric.
		if(bytes != null && bytes.length != 0) {
			try {
				EncryptedEntry entry = CipherUtils.encrypt(bytes, this.key);
				return serializeEntry(entry);
			} catch(GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		
		return bytes;
	}
	
	private byte[] decrypt(byte[] bytes)
	throws IOException {
		if(bytes != null && bytes.length != 0) {
			try {
				EncryptedEntry entry = deserializeEntry(bytes);
				return CipherUtils.decrypt(entry, this.key);
			} catch(GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		
		return bytes;
	}
	
	private EncryptedEntry deserializeEntry(byte[] bytes)
	throws IOException{
		//Read the fields back out of the stream
		ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
		DataInputStream dataIn = new DataInputStream(bytesIn);
		
		byte[] key = new byte[dataIn.readShort()];
		dataIn.readFully(key);
		byte[] meta = new byte[dataIn.readShort()];
		dataIn.readFully(meta);
		byte[] payload = new byte[dataIn.readInt()];
		dataIn.readFully(payload);
		
		dataIn.close();
		bytesIn.close();
		return new EncryptedEntry(payload, key, meta);
	}
	
		
	
	/**
	 * Trim registered caches down to a provided level
	 * @param level The level in question
	 */
	public static void trimCachesToLevel(int level) {
		for(ResourceCache cache : cachesByName.values()) {
			// Caches whose trimLevel is at or below the given level are cleared; for example,
			// level 10 clears a cache at level 5 but not one at level 20.
			if(cache.trimLevel <= level) {
				cache.clear();
			}
		}
	}

	/**
	 * Enforce cache policies
	 */
	private synchronized void evictToFit(long bytes) {
		long now = System.currentTimeMillis();
		long size = 0;
		
		File[] files = directory.listFiles();
		if(files != null) {
			for(File file : files) {
				if(maxAgeMillis > 0 && (file.lastModified() + maxAgeMillis) < now) {
					file.delete();
				} else {
					size += file.length();
				}
			}
		}
		
		if(maxSize > 0) {
			while(size + bytes > maxSize) {
				File oldest = null;
				
				files = directory.listFiles();
				if(files != null) {
					for(File f : files) {
						if(oldest == null || oldest.lastModified() > f.lastModified()) {
							oldest = f;
						}
					}
				}
				
				// An empty directory ends the loop even when bytes alone is larger than maxSize.
				if(oldest == null) {
					return;
				}
				
				size -= oldest.length();
				oldest.delete();
			}
		}
	}
	
	//Register a cache
	public static void register(ResourceCache cache) {
		cachesByName.put(cache.name, cache);
	}
	
	//Delete files in a directory without descending into subdirectories
	public static void deleteFilesIn(File ftmpDir) {
		File[] files = ftmpDir.listFiles();
		if(files != null) {
			for(File file : files) {
				if(!file.isDirectory()) {
					file.delete();
				}
			}
		}
	}
	
	//Find a registered cache by name
	public static ResourceCache findByName(String name) {
		return cachesByName.get(name);
	}

	/**
	 * Get an SHA-256 hash of {@code bytes} as a hex string, last digest byte first.
	 * @param bytes The bytes to hash
	 * @return The hash as a hex string
	 */
	protected String sha256Hex(byte[] bytes) {
		MessageDigest md;
		
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch(NoSuchAlgorithmException e) {
			throw new RuntimeException(e.toString());
		}
		
		byte b;
		char c[] = new char[2];
		byte[] digest = md.digest(bytes);
		StringBuffer sb = new StringBuffer(2 * digest.length);
		
		// Digits are written starting from the last digest byte, high nibble first, using
		// lowercase a-f. The result is 64 characters and is not the usual SHA-256 hex string.
		for(int i = digest.length - 1; i >= 0 ; i--) {
			b = (byte) (((digest[i] >>> 4) & 0x0F));
			c[0] = (char) (( b < 10 ? b + 0x30 : b - 10 + 0x61));
			b = (byte) (digest[i] & 0x0F);
			c[1] = (char) (( b < 10 ? b + 0x30 : b - 10 + 0x61));
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Clear the cache of all files.
	 */
	public synchronized void clear() {
		File[] files = this.directory.listFiles();
		if(files != null) {
			for(File file : files) {
				file.delete();
			}
		}
	}
	

	/**
	 * Store the provided byte[] under the given <code>key</code>.
	 * @param key A unique identifier for the cached resource
	 * @param bytes The bytes of the resource to cache
	 */
	protected synchronized void write(String key, byte[] bytes) {
		if(this.encrypted) {
			try {
				bytes = this.encrypt(bytes);
			} catch(IOException e) {
				LogUtil.verboseWithCause(TAG, "Error encrypting cache file: " + key, e);
				return;
			}
		}
		
		// Eviction is based on the stored size, which is the encrypted size when encryption is on.
		evictToFit(bytes.length);
		AttachmentFile file;
		
		try {
			file = new AttachmentFile(this.directory, key);
		} catch(IOException e) {
			LogUtil.verboseWithCause(TAG, "Invalid cache file", e);
			return;
		}
		
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				//We've at least created it, don't bother with delete attempt
				try {
					out.close();
				} catch(IOException e) {}
			}
		} catch(IOException e) {
			LogUtil.verboseWithCause(TAG, "Error writing cache file: " + file.getName(), e);
			return;
		}
	}

	/**
	 * Get a value from the cache given {@code key}, can return {@code null} if the value is not cached.
	 * @param key The key to retrieve
	 * @return The resource data, or null if the resource has not been cached
	 */
	protected synchronized byte[] read(String key) {
		AttachmentFile file;
		
		try {
			file = new AttachmentFile(this.directory, key);
		} catch(IOException e) {
			LogUtil.verboseWithCause(TAG, "Invalid cache file name", e);
			return null;
		}
		
		if(file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				byte[] bytes;
				
				try {
					bytes = MediaUtil.readStream(in);
				} finally {
					try {
						in.close();
					} catch(IOException e) {}
				}
				
				//Refresh the file on open too
				file.setLastModified(System.currentTimeMillis());
				
				if(encrypted) {
					// A failed decrypt is logged and returns null, the same result as a cache
					// miss.
					bytes = this.decrypt(bytes);
				}
				
				return bytes;
			} catch(IOException e) {
				LogUtil.verboseWithCause(TAG, "Error reading cache file: " + file.getName(), e);
			}
		}
		
		return null;
	}
	
	/**
	 * Remove an entry from the cache
	 * @param key The entry to remove
	 */
	protected synchronized void remove(String key) {
		AttachmentFile file;
		
		try {
			file = new AttachmentFile(this.directory, key);
		} catch(IOException e) {
			LogUtil.verboseWithCause(TAG, "Invalid cache file", e);
			return;
		}
		
		if(file.exists() && !file.delete()) {
			LogUtil.warning(TAG, "Error deleting cache file: " + file.getName());
		}
	}
	
	/**
	 * Hash the given key for suitable use as a file name
	 * @param key The key to hash
	 * @return A string suitable for use as a file name
	 */
	protected String hashKey(String key) {
		try {
			return this.sha256Hex(key.getBytes("UTF-8"));
		} catch(UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
