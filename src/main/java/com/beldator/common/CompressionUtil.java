package com.beldator.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Stack;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * zip 압축을 위한 클래스<br/>
 * 한글이나 일본어 처리시 {@link Charset#forName(String)}을 이용하면
 * 알맞은 인코딩 방식의 문자열을 얻을 수 있다.
 *
 */
public final class CompressionUtil {
  private static final int BUF_SIZE = 8192;

  /**
   * zip으로 압축된 파일의 압축을 해제한다.
   * @param zipFile zip 압축파일
   * @param destDir 압축이 풀릴 디렉토리
   * @throws IOException 입출력 문제 발생시
   */
  public void unzip(File zipFile, File destDir) throws IOException {
    if (!destDir.exists()) {
      destDir.mkdir();
    }

    unzip(new FileInputStream(zipFile), destDir, Charset.defaultCharset().name());
  }

  /**
   * zip으로 압축된 파일의 압축을 해제한다.
   * @param zipFile zip 압축파일
   * @param destDir 압축이 풀릴 디렉토리
   * @param charsetName aip 파일 자식 파일명의 인코딩명
   * @throws IOException 입출력 문제 발생시
   */
  public void unzip(File zipFile, File destDir, String charsetName) throws IOException {
    if (!destDir.exists()) {
      destDir.mkdir();
    }

    unzip(new FileInputStream(zipFile), destDir, charsetName);
  }

  /**
   * zip으로 압축된 파일의 압축을 해제한다.
   * @param zipFileStream zip 압축의 {@link java.io.InputStream}
   * @param destDir 압축이 풀릴 디렉토리
   * @param charsetName aip 파일 자식 파일명의 인코딩명
   * @throws IOException 입출력 문제 발생시
   */
  public void unzip(InputStream zipFileStream, File destDir, String charsetName) throws IOException {
    byte[] buf = new byte[BUF_SIZE];

    // false turns off Unicode extra fields, so entry names are decoded only with charsetName.
    ZipArchiveInputStream in = new ZipArchiveInputStream(zipFileStream, charsetName, false);

    try {
      ZipArchiveEntry ze = null;

      while ((ze = in.getNextZipEntry()) != null) {
        File file = new File(destDir, ze.getName());

        // skip entries that would be written outside destDir
        if (!file.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
          continue;
        }

        if (ze.isDirectory()) {
          file.mkdirs();
        } else {
          File parentDir = new File(file.getParent());

          if (!parentDir.exists()) {
            parentDir.mkdirs();
          }

          file.createNewFile();

          BufferedOutputStream out = null;

          try {
            out = new BufferedOutputStream(new FileOutputStream(file));

            int len = -1;

            // read returns -1 at the end of the current entry, not of the whole archive.
            while ((len = in.read(buf)) >= 0) {
              out.write(buf, 0, len);
            }
          } finally {
            if (out != null) {
              out.close();
            }
          }
        }
      }
    } finally {
      // Closes the caller's stream as well.
      in.close();
    }
  }
  
  /**
   * 폴더 및 파일을 압축한다.
   * @param targetPath 압축할 경로
   * @param entireDirectory 폴더 자체도 엔트리에 추가할 지 여부
   * @throws IOException 입출력 문제 발생시
   */
  public void zip(File targetPath, boolean entireDirectory) throws IOException {
    zip(targetPath, Charset.defaultCharset().name(), entireDirectory);
  }
  
  /**
   * 폴더 및 파일을 압축한다.
   * @param targetPath 압축할 경로
   * @param entireDirectory 폴더 자체도 엔트리에 추가할 지 여부
   * @param charsetName aip 파일 자식 파일명의 인코딩명
   * @throws IOException 입출력 문제 발생시
   */
  public void zip(File targetPath, boolean entireDirectory, String charsetName) throws IOException {
    // Reorders the arguments for the overload taking the charset second.
    zip(targetPath, charsetName, entireDirectory);
  }

  /**
   * 폴더 및 파일을 압축한다.
   * @param targetPath 압축할 경로
   * @param charsetName aip 파일 자식 파일명의 인코딩명
   * @param entireDirectory 폴더 자체도 엔트리에 추가할 지 여부
   * @throws IOException 입출력 문제 발생시
   */
  public void zip(File targetPath, String charsetName, boolean entireDirectory) throws IOException {
    // Writes the zip beside targetPath, in its parent directory.
    zip(targetPath, targetPath.getParentFile(), charsetName, entireDirectory);
  }
  
  /**
   * 폴더 및 파일을 압축한다.
   * @param targetPath 압축할 경로
   * @param destFile 압축 결과파일 위치
   * @param charsetName aip 파일 자식 파일명의 인코딩명
   * @param entireDirectory 폴더 자체도 엔트리에 추가할 지 여부
   * @throws IOException 입출력 문제 발생시
   */
  public void zip(File targetPath, File destFile, String charsetName, boolean entireDirectory) throws IOException {
    String zipFileTitle = targetPath.getName();
    
    if (!targetPath.isDirectory()) {
      // Only files lose their extension, and only when the dot is not first: notes.txt gives
      // notes.zip, .profile gives .profile.zip.
      int index = zipFileTitle.lastIndexOf(".");
      if (index > 0) {
        zipFileTitle = zipFileTitle.substring(0, index);
      }
    }
    
    String destFileName = zipFileTitle + ".zip";
    
    File zipFile = new File(destFile, destFileName);
    
    if (zipFile.exists()) {
      zipFile.createNewFile();
    }
    
    zip(targetPath, new FileOutputStream(zipFile), charsetName, entireDirectory);
  }

  /**
   * 폴더 및 파일을 압축한다.
   * @param targetPath 압축할 경로
   * @param out zip으로 압축된 파일이 쓰여질 {@link java.io.OutputStream}.
   * @param charsetName aip 파일 자식 파일명의 인코딩명
   * @param entireDirectory 폴더 자체도 엔트리에 추가할 지 여부
   * @throws IOException 입출력 문제 발생시
   */
  public void zip(File targetPath, OutputStream out, String charsetName, boolean entireDirectory) throws IOException {
    ZipArchiveOutputStream zout = new ZipArchiveOutputStream(out);
    zout.setEncoding(charsetName);

    byte[] buf = new byte[BUF_SIZE];

    Stack<File> stack = new Stack<File>();

    File parentDir = targetPath;

    // Sets the base for entry names: with entireDirectory, names start with the folder's own name;
    // without it, they are relative to the folder; a lone file is stored under its own name.
    if (targetPath.isDirectory()) {
      if (entireDirectory) {
        stack.push(targetPath);
        parentDir = targetPath.getAbsoluteFile().getParentFile();
      } else {
        File[] targetFiles = targetPath.listFiles();

        for (int i = 0; i < targetFiles.length; i++) {
          stack.push(targetFiles[i]);
        }
      }
    } else {
      stack.push(targetPath);
      parentDir = parentDir.getAbsoluteFile().getParentFile();
    }

    try {
      while (!stack.isEmpty()) {
        File file = stack.pop();

        String entryName = toPath(parentDir, file);

        if (file.isDirectory()) {
          File[] childs = file.listFiles();

          for (int i = 0; i < childs.length; i++) {
            if (childs[i].isDirectory()) {
              stack.push(childs[i]);
            } else {
              // Files go to the bottom and directories on top, so every directory is expanded
              // before any file is written. Directories themselves never get an entry, so empty
              // ones are not stored.
              stack.add(0, childs[i]);
            }
          }
        } else {
          zout.putArchiveEntry(new ZipArchiveEntry(entryName));

          int len = 0;

          FileInputStream in = new FileInputStream(file);

          try {
            while ((len = in.read(buf, 0, buf.length)) >= 0) {
              zout.write(buf, 0, len);
            }
          } finally {
            in.close();

            zout.closeArchiveEntry();
          }
        }
      }
    } finally {
      // Closing the zip stream also closes the caller's output stream.
      zout.close();
    }
  }

  /**
   * Builds the entry name relative to parentDir with '/' separators: /data/docs and
   * /data/docs/a/b.txt give a/b.txt; directories get a trailing slash.
   */
  private String toPath(File parentDir, File file) {
    String parentDirPath = parentDir.getAbsolutePath();
    String filePath = file.getAbsolutePath();

    String rtn = filePath
      .substring(parentDirPath.length())
      .replace(File.separatorChar, '/');

    if (rtn.startsWith("/")) {
      rtn = rtn.substring(1);
    }

    if ((file.isDirectory()) && (!rtn.endsWith("/"))) {
      rtn += "/";
    }

    return rtn;
  }

  /**
   * 폴더 및 파일을 압축한다.
   * @param targetPath 압축할 경로
   * @param out zip으로 압축된 파일이 쓰여질 {@link java.io.OutputStream}.
   * @throws IOException 입출력 문제 발생시
   */
  public void zip(File targetPath, OutputStream out) throws IOException {
    zip(targetPath, out, Charset.defaultCharset().name(), true);    
  }
}
