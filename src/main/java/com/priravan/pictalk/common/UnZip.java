package com.priravan.pictalk.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip, either from a file path or from a raw resource, into mLocation. Entries whose
 * resolved path falls outside mLocation are skipped.
 */
public class UnZip {
	private String zipFile;
	private String mLocation;
	private Context mContext;
	private boolean bRes;
	private Integer res;
	
	public UnZip( Context context, String zipFile, String location){
		this.zipFile = zipFile;
	    mLocation = location;
	    mContext = context;
	    bRes = false;
	}
	public UnZip( Context context, int res, String location){
		mContext = context;
	    this.res = res;
	    mLocation = location;
	    bRes = true;
	}
	public void unzip(){
		if(bRes){
			unzipResource();
		}else{
			unzipFile();
		}
	}
	public void unzipResource() {
		try {
			ZipInputStream zin = new ZipInputStream(mContext.getResources().openRawResource(res));
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				Log.d("Decompress", "Unzipping : " + ze.getName());
					if(ze.isDirectory()) {
						dirChecker(ze.getName());
					} else {
						// A file's folder is created here too, since it need not have had an earlier
						// directory entry.
						File target = entryFile(mLocation + "/", ze.getName());
						if (target == null) {
							Log.w("Decompress", "Skipping entry outside target : " + ze.getName());
							continue;
						}
						target.getParentFile().mkdirs();
						byte[] buffer = new byte[4096];
						FileOutputStream fout = new FileOutputStream(target);
						BufferedOutputStream bout = new BufferedOutputStream(fout, 4096);
						int count;
						// read returns -1 at the end of the current entry, so this copies exactly
						// one entry.
						while ((count = zin.read(buffer, 0, 4096)) != -1) {
							bout.write(buffer, 0, count);
						}
						bout.flush();
						bout.close();
					}
			}
          zin.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void unzipFile(){
	    try 	{
			if(zipFile!=null){
				FileInputStream fin = new FileInputStream(zipFile);
				ZipInputStream zin = new ZipInputStream(fin);
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					Log.d("Decompress", "Unzipping : " + ze.getName());
			        if(ze.isDirectory()) {
			          dirChecker(ze.getName());
			        } else {
			            File target = entryFile(mLocation + "/", ze.getName());
			            if (target == null) {
			                Log.w("Decompress", "Skipping entry outside target : " + ze.getName());
			                continue;
			            }
			            target.getParentFile().mkdirs();
			            FileOutputStream fout = new FileOutputStream(target);			            
			            // ZipInputStream.read stops at the entry boundary, so this wrapper cannot
			            // buffer bytes from the next entry.
			            BufferedInputStream     in = new BufferedInputStream( zin );
			            BufferedOutputStream   out = new BufferedOutputStream( fout );
			 
			            byte[] b = new byte[1024];
			 
			            int n = -1;
			 
			            while ( ( n = in.read( b, 0, 1024 ) ) >= 0 )
			                out.write( b, 0, n );

			            // write out what is still buffered before the file is closed
			            out.flush();
			            // Moves the stream past the rest of this entry before getNextEntry is
			            // called.
			            zin.closeEntry();
			            fout.close();
			        }
			   }
		       zin.close();
		   }
	    } catch(Exception e) {
			 e.printStackTrace();
	    }
    }

     /**
      * Paths that leave mLocation are silently ignored; mkdirs also creates any missing parents.
      */
     private void dirChecker(String dir) {
		try {
			File f = entryFile(mLocation + "/", dir);
			if(f != null && !f.isDirectory()) {
			   f.mkdirs();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
   }

	/**
	 * Returns null when name resolves outside the directory named by prefix. Throws IOException
	 * when a path cannot be canonicalised.
	 */
	private File entryFile(String prefix, String name) throws IOException {
		// Appending "_" and taking the parent yields the directory prefix names, e.g. "/data/x/"
		// gives "/data/x/_" and then "/data/x".
		File base = new File(prefix + "_").getAbsoluteFile().getParentFile();
		File target = new File(prefix + name);
		String basePath = base.getCanonicalPath();
		// Canonical paths resolve ".." and symlinks, so "../y" under "/data/x/" becomes "/data/y"
		// and is rejected.
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/xy" from passing as inside
		// "/data/x". The root already ends with one.
		String baseDir = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(baseDir)) {
			return null;
		}
		return target;
	}

	public Integer getRes() {
		return res;
	}
	
	public void setRes(Integer res) {
		this.res = res;
	}


}
