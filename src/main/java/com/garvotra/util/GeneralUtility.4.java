package com.garvotra.util;
import com.belronia.Moved;
import com.belronia.NotMoved;
import com.garvotra.scraper.ScrapingSession;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class GeneralUtility {

  private ScrapingSession session;


	public File[] unzipFile(File file, File outputDirectory){
    return unzipFile(file, outputDirectory, null);
  }

	public File[] unzipFile(String zippedFile, String outputDirectory, String extensions){
    return unzipFile(convertStringToFile(zippedFile), convertStringToFile(outputDirectory), extensions);
  }

	public File[] unzipFile(File zippedFile, File outputDirectory, String extensions){
		ZipInputStream zis = null;
		List<File> files = new ArrayList<File>();
		try {
			zis = new ZipInputStream(new FileInputStream(zippedFile));
			// Each entry has its own try block, so a failing entry is logged and skipped and the
			// remaining entries are still extracted.
			for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
				OutputStream fos = null;
				String fileName = "";
				File outputFile = null;
				try {
					fileName = ze.getName();
					boolean skipMisc = false;
					// extensions is a "|" separated list; an entry is kept if it matches any of them
					String[] validExtensions = new String[0];
					if (extensions != null){
            validExtensions = extensions.split("\\|");
          }
					// The filter applies only if at least one non-empty extension is given. A
					// leading dot and letter case are ignored, so "txt|.csv" keeps "a.CSV". Null
					// or all-empty input keeps every entry.
					for (String validExt : validExtensions) {
						if (validExt.startsWith("."))
							validExt = validExt.substring(1);

						if (validExt.equals("")) {
							continue;
						}

						// skipMisc ends true only when no listed extension matched; the break
						// stops at the first match.
						skipMisc = !fileName.toLowerCase().endsWith("." + validExt.toLowerCase());
						if (!skipMisc) {
							break;
						}
					}
					File entryFile = new File(outputDirectory.getAbsolutePath() + File.separator + fileName);
					String basePath = outputDirectory.getCanonicalPath();
					String entryPath = entryFile.getCanonicalPath();
					String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
					// Canonical paths resolve ".." and links before comparing. The trailing
					// separator stops a sibling such as "/out2" from matching base "/out". An
					// entry outside the target throws, the catch below logs it, and only that
					// entry is skipped.
					if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
						throw new IOException("Entry is outside of the target directory: " + fileName);
					}
					outputFile = entryFile;
					// Directory entries are created even when the extension filter would skip
					// them, and are never added to the result.
					if (ze.isDirectory()) {
						outputFile.mkdirs();
						skipMisc = true;
					}
					if (skipMisc) {
            continue;
          }
					(new File(outputFile.getParent())).mkdirs();

					fos = new FileOutputStream(outputFile);
					byte[] buffer = new byte[4096];
					int len = zis.read(buffer);
					while (len > 0) {
						fos.write(buffer, 0, len);
						len = zis.read(buffer);
					}
					files.add(outputFile);
					outputFile.setLastModified(ze.getTime());
					logDebug("Extracted File from zip: " + outputFile.getAbsolutePath());
				}catch (Exception e){
					logError("Error reading entry: " + fileName);
				}finally {
					try{
						if (fos != null){
              fos.close();
            }
						if (outputFile != null && outputFile.exists()){
              // This runs after the stream is closed, and also for a partly written file whose
              // copy failed.
              outputFile.setLastModified(ze.getTime());
            }
					}catch(Exception e){}
				}
			}

		}catch (FileNotFoundException fnfe) {
      logError("Input File \"" + zippedFile.getAbsolutePath() + "\" doesn't exist: " + fnfe);
		}catch (IOException ioe) {
      logError("Error with the file: " + ioe);
		}catch (Exception e){
      logError(e);
    }finally {
			try{
        if (zis != null)
					zis.close();
      }catch(Exception ioe2){}
		}

		// Holds only fully extracted files. Errors are logged and never thrown, so a missing
		// archive gives an empty array.
		return files.toArray(new File[files.size()]);
	}
	public void zipFile(String zipFile, String fileToZip) throws IOException{
    zipFile(convertStringToFile(zipFile), convertStringToFile(fileToZip), false);
  }

  public void zipFile(File zipFile, File fileToZip) throws IOException{
    zipFile(zipFile, fileToZip, false);
  }

  public void zipFile(String zipFile, String fileToZip, boolean deleteOldFiles) throws IOException{
    zipFile(convertStringToFile(zipFile), convertStringToFile(fileToZip), deleteOldFiles);
  }

	public void zipFile(File zipFile, File fileToZip, boolean deleteOldFiles) throws IOException{
		File[] files = new File[1];
		files[0] = fileToZip;
		zipFiles(zipFile, files, deleteOldFiles);
	}
  private File convertStringToFile(String file){
    if (file != null){
      return new File(file);
    }
    return null;
  }

  public void zipFiles(String zipFile, String[] filesToZip, boolean deleteOldFiles) throws IOException {
    if (filesToZip == null){
      throw new IllegalArgumentException("Null argument given for files to zip");
    }

    File[] filePtrs = new File[filesToZip.length];
    for (int i=0;i<filesToZip.length;i++){
      filePtrs[i] = new File(filesToZip[i]);
    }

    zipFiles(convertStringToFile(zipFile), filePtrs, (File) null, deleteOldFiles);

  }

  public void zipFiles(String zipFile, File[] filesToZip, boolean deleteOldFiles) throws IOException{
    zipFiles(convertStringToFile(zipFile), filesToZip, (File) null, deleteOldFiles);
  }

  public void zipFiles(File zipFile, File[] filesToZip, boolean deleteOldFiles) throws IOException{
    zipFiles(zipFile, filesToZip, (File) null, deleteOldFiles);
  }

  public void zipFiles(String zipFile, String[] filesToZip, String rootDirectory) throws IOException {
    if (filesToZip == null){
      throw new IllegalArgumentException("Null argument given for files to zip");
    }

    File[] filePtrs = new File[filesToZip.length];
    for (int i=0;i<filesToZip.length;i++){
      filePtrs[i] = new File(filesToZip[i]);
    }

    zipFiles(convertStringToFile(zipFile), filePtrs, convertStringToFile(rootDirectory), false);

  }

  public void zipFiles(File zipFile, File[] filesToZip, String rootDirectory) throws IOException{
    zipFiles(zipFile, filesToZip, convertStringToFile(rootDirectory), false);
  }

  public void zipFiles(File zipFile, File[] filesToZip, File rootDirectory) throws IOException{
    zipFiles(zipFile, filesToZip, rootDirectory, false);
  }

	public void zipFiles(File zipFile, File[] filesToZip, String rootDirectory, boolean deleteOldFiles) throws IOException {
    zipFiles(zipFile, filesToZip, convertStringToFile(rootDirectory), deleteOldFiles);
  }

  public void zipFiles(String zipFile, File[] filesToZip, String rootDirectory, boolean deleteOldFiles) throws IOException {
    zipFiles(convertStringToFile(zipFile), filesToZip, convertStringToFile(rootDirectory), deleteOldFiles);
  }

  public void zipFiles(String zipFile, String[] filesToZip, String rootDirectory, boolean deleteOldFiles) throws IOException {
    if (filesToZip == null){
      throw new IllegalArgumentException("Null argument given for files to zip");
    }

    File[] filePtrs = new File[filesToZip.length];
    for (int i=0;i<filesToZip.length;i++){
      filePtrs[i] = new File(filesToZip[i]);
    }

    zipFiles(convertStringToFile(zipFile), filePtrs, convertStringToFile(rootDirectory), deleteOldFiles);
  }

	public void zipFiles(File zipFile, File[] filesToZip, File rootDirectory, boolean deleteOldFiles) throws IOException {
		if (zipFile == null){
      throw new IOException("Cannot add to a null archive");
    }
		// An empty array is rejected here too, with the same message as for null.
		if (filesToZip == null || filesToZip.length == 0){
      throw new IllegalArgumentException("Null argument given for files to zip");
    }

		FileOutputStream dest = null;
		ZipOutputStream out = null;
		FileInputStream fi = null;
		try{

			// Append mode keeps any existing bytes in zipFile and writes the new archive data
			// after them.
			dest = new FileOutputStream(zipFile,true);
			out = new ZipOutputStream(new BufferedOutputStream(dest));

      for (File file : filesToZip){
        // A missing file aborts the whole call. Entries already written stay in the archive, and
        // with deleteOldFiles the earlier sources are already deleted.
        if (file == null || !file.exists()){
          throw new FileNotFoundException("Zip Input File Not Found: " + file);
        }

        fi = new FileInputStream(file);
        String fileText = file.getName();
        if (rootDirectory != null && rootDirectory.isDirectory()){
          String rootName = rootDirectory.getAbsolutePath();
          String fileName = file.getAbsolutePath();
          if (!rootName.endsWith(File.separator)){
            rootName += File.separator;
          }
          logDebug("Root: " + rootName);
          logDebug("File: " + fileName);
          // The entry name is relative to rootDirectory only for files under it; other files keep
          // their bare name. Root "/data" and file "/data/a/b.txt" give "a/b.txt".
          if (fileName.startsWith(rootName)){
            fileText = fileName.substring(rootName.length());
          }
        }
        // Every entry name starts with the platform separator, so the example above becomes
        // "/a/b.txt".
        if (!fileText.startsWith(File.separator)){
          fileText = File.separator + fileText;
        }
        logDebug("Zipping file: " + fileText);
        ZipEntry zipFileEntry = new ZipEntry(fileText);
        zipFileEntry.setTime(file.lastModified());
        out.putNextEntry(zipFileEntry);
        byte[] data = new byte[4096];
        int count = fi.read(data);
        while (count != -1){
          out.write(data,0,count);
          count = fi.read(data);
        }
        out.flush();
        out.closeEntry();
        logDebug("Successfully added \"" + file + "\" to the zip archive.");
        fi.close();
        fi = null;
        // A source is deleted only after its entry is written and its stream closed. The result of
        // delete is not checked.
        if (deleteOldFiles){
          file.delete();
          logDebug("File deleted");
        }
      }

		}catch (IOException e){
			// IOExceptions reach the caller. Any other exception is only logged, and the call
			// returns normally.
			throw(e);
		}catch (Exception e){
			logError(e);
		}finally{
			try{
				if (fi != null){
          fi.close();
        }
				if (out != null){
          out.close();
        }
				if (dest != null){
          dest.close();
        }
			}catch(Exception e){

			}
		}

	}


	@NotMoved("Already exists in FileUtils")
	public boolean copyFile(File sourceFile, File targetFile){
    return copyFile(sourceFile, targetFile, -1);
  }

	@Moved(FileUtils.class)
	public boolean copyFile(File sourceFile, File targetFile, long startingByte){
      boolean successfulCopy = true;
      RandomAccessFile source = null;
      RandomAccessFile destination = null;
      try {
          // A target with no parent makes getParentFile return null. The resulting exception is
          // caught below and reported as a failed copy.
          targetFile.getParentFile().mkdirs();
          source = new RandomAccessFile(sourceFile, "r");
          // Mode "rw" does not truncate, so bytes past the copied length keep their old content in
          // an existing target.
          destination = new RandomAccessFile(targetFile, "rw");

          if (startingByte > 0){
            logDebug("*** Copying file (starting at byte " + startingByte + "): " + sourceFile.getAbsolutePath());
            logDebug("*** To file: " + targetFile.getAbsolutePath());
            // Only the source is offset; writing starts at target offset 0. Start 100 of a
            // 1000-byte source writes 900 bytes.
            source.seek(startingByte);
          }else{
            logDebug("*** Copying file: " + sourceFile.getAbsolutePath());
            logDebug("*** To file: " + targetFile.getAbsolutePath());
          }

          byte[] buffer = new byte[4096];
          int numBytes = source.read(buffer);
          while (numBytes != -1){
            destination.write(buffer, 0, numBytes);
            numBytes = source.read(buffer);
          }

      } catch (Exception e) {
          logError(e);
          successfulCopy = false;
      }finally{
        try{
          if (source != null){
            source.close();
          }
          if (destination != null){
            destination.close();
          }
        }catch(Exception e){}
      }

      // This runs whether or not the copy succeeded.
      targetFile.setLastModified(sourceFile.lastModified());

      return successfulCopy;
  }

	public boolean ftpUpload(String server, String localFile, String ftpDestination) throws FileNotFoundException{
    return ftpUpload(server, null, null, localFile, ftpDestination, false);
  }

  public boolean ftpUpload(String server, String localFile, String ftpDestination, boolean moveFile) throws FileNotFoundException{
    return ftpUpload(server, null, null, localFile, ftpDestination, moveFile);
  }

  public boolean ftpUpload(String server, File localFile, String ftpDestination) throws FileNotFoundException{
    return ftpUpload(server, null, null, localFile, ftpDestination, false);
  }

  public boolean ftpUpload(String server, File localFile, String ftpDestination, boolean moveFile) throws FileNotFoundException{
    return ftpUpload(server, null, null, localFile, ftpDestination, moveFile);
  }

  public boolean ftpUpload(String server, String userName, String password, String localFile, String ftpDestination) throws FileNotFoundException{
    return ftpUpload(server, userName, password, localFile, ftpDestination, false);
  }

  public boolean ftpUpload(String server, String userName, String password, String localFile, String ftpDestination, boolean moveFile) throws FileNotFoundException{
    return ftpUpload(server, userName, password, new File(localFile), ftpDestination, moveFile);
  }

  public boolean ftpUpload(String server, String userName, String password, File localFile,String ftpDestination) throws FileNotFoundException{
    return ftpUpload(server, userName, password, localFile, ftpDestination, false);
  }

	public boolean ftpUpload(String server, String userName, String password, File localFile,String ftpDestination, boolean moveFile) throws FileNotFoundException{
	  OutputStream out = null;
    FileInputStream in = null;
    boolean successful = false;

    // Checked before the try, so a missing local file throws instead of returning false.
    if (!localFile.exists()){
      throw new FileNotFoundException("Local file for upload not found.");
    }

    try {
      String ftpUrlString = "ftp://";
      // Credentials are added only when both user name and password are non-null.
      if (userName != null && password != null){
        ftpUrlString += userName + ":" + password + "@";
      }
      String seperator = "/";
      // This avoids a doubled slash when the destination already starts with "/".
      if (ftpDestination.startsWith("/")) seperator = "";
      // The ";type=i" suffix is the FTP URL typecode for image (binary) transfer, so bytes are not
      // altered in transit.
      ftpUrlString += server + seperator + ftpDestination + ";type=i";
      URL url = new URL(ftpUrlString);
      URLConnection urlc = url.openConnection();

      out = urlc.getOutputStream();
      in = new FileInputStream(localFile);
      byte[] buffer = new byte[4096];
      int len = in.read(buffer);
      while(len >= 0){
        out.write(buffer, 0, len);
        len = in.read(buffer);
      }
      successful = true;
    } catch (Exception e) {
      logError(e);
        successful = false;
    } finally {
        try{
          if (in != null){
            in.close();
          }
          if (out != null){
            out.close();
          }
        }catch(Exception e){}
    }
    // The local file is removed only for moveFile after a complete upload.
    if (moveFile && successful){
      localFile.delete();
    }
    return successful;
  }

  public File ftpDownload(String server, String ftpFile, String destination){
    return ftpDownload(server, null, null, ftpFile, destination);
  }

  public File ftpDownload(String server, String ftpFile, File destination){
    return ftpDownload(server, null, null, ftpFile, destination);
  }

  public File ftpDownload(String server, String userName, String password, String ftpFile, String destination){
    return ftpDownload(server, userName, password, ftpFile, new File(destination));
  }

  public File ftpDownload(String server, String userName, String password, String ftpFile, File destination){
    InputStream in = null;
    FileOutputStream out = null;
    boolean successful = false;
    try {
      String ftpUrlString = "ftp://";
      if (userName != null && password != null){
        ftpUrlString += userName + ":" + password + "@";
      }
      String seperator = "/";
      if (ftpFile.startsWith("/")) seperator = "";
      ftpUrlString += server + seperator + ftpFile + ";type=i";
      URL url = new URL(ftpUrlString);
      URLConnection urlc = url.openConnection();

      in = urlc.getInputStream();
      out = new FileOutputStream(destination);
      byte[] buffer = new byte[4096];
      int len = in.read(buffer);
      while(len >= 0){
        out.write(buffer, 0, len);
        len = in.read(buffer);
      }
      successful = true;
    } catch (Exception e) {
      logError(e);
        successful = false;
    } finally {
        try{
          if (in != null){
            in.close();
          }
          if (out != null){
            out.close();
          }
        }catch(Exception e){}
    }
    // On failure null is returned, but any partly written destination file stays on disk.
    if (!successful){
      destination = null;
    }
    return destination;
  }
  public String performOCR(String imageAddress){
    return performOCR(imageAddress, 0);
  }

  public String performOCR(File image){
    return performOCR(image, 0);
  }

  public String performOCR(String imageAddress, int flags){
    return performOCR(imageAddress, null, null, flags);
  }

  public String performOCR(File image, int flags){
    return performOCR(image, null, null, flags);
  }

  public String performOCR(String imageAddress, String customImageMagickCommands, String customTessearctCommands, int flags){
    // This relative path is resolved against the process working directory.
    File outputDirectory = new File("output/ocr");
    outputDirectory.mkdirs();
    // The name gets a random int in [0, Integer.MAX_VALUE) and no extension.
    String outputFile = outputDirectory.getAbsolutePath() + "/OCR_IMAGE_" + (int) (Math.random() * Integer.MAX_VALUE) ;
    try {
      session.downloadFile(imageAddress, outputFile);
    }catch(Exception e){
      logError(e);
      // A failed download is logged and yields "" rather than an exception.
      return "";
    }

    return performOCR(new File(outputFile), customImageMagickCommands, customTessearctCommands, flags);
  }

}
