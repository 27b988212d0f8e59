/*
 * Computes an MD5 request signature for an http URL and writes it into the URL's sign parameter.
 * buildSignedUrl calls signUrl, which has buildSignSource split the URL with splitUrlParams, drop
 * any sign parameter, sort the rest and place them between the app id and app key, with an MD5 of
 * the body before the key when one is given. The result is URL-encoded and hashed, then
 * replaceSign swaps in or appends the sign value.
 */
package com.melvivan.base.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSigner {

  private static final String logTag = "v";

  public static ArrayList<String> splitUrlParams(String url) {
    ArrayList<String> urlBranches = new ArrayList<String>();

    if (url!=null && !url.contains("?")) {
      urlBranches.add(url.substring("http://".length()));
      return urlBranches;
    }
    String pattern1 = "http:\\/\\/(.+)\\?";
    int hyphensCount = StringUtils.countOccurrences(url, "&");
    StringBuilder builderPattern2 = new StringBuilder(pattern1);
    // There is one capture group per parameter, the count of '&' plus one. Values may hold only
    // word characters, '.', '*', '-' and '/', so any other character makes the match fail.
    for (int i=0; i<=hyphensCount; i++) {
      if (i == 0) {
        builderPattern2.append("(\\w+=[\\w\\.\\*\\-\\/]+)");
      } else {
        builderPattern2.append("&");
        builderPattern2.append("(\\w+=[\\w\\.\\*\\-\\/]+)");
      }
    }
    Logger.w(logTag, "splits, pattern:"+builderPattern2.toString()+"; "+hyphensCount+" hyphens");

    Pattern pattern = Pattern.compile(builderPattern2.toString());

    Matcher matcher = pattern.matcher(url);
    if (!matcher.matches()) {
      Logger.e(logTag, url+" CANNOT match");
      return null;
    }
    if (matcher.groupCount() <= 0) {
      Logger.e(logTag, "match group size = 0");
      return null;
    }
    Logger.i(logTag, "after splits, count:"+matcher.groupCount());
    for (int i=1; i<=matcher.groupCount(); i++) {
      Logger.i(logTag, "after splits, item:"+matcher.group(i));
      urlBranches.add(matcher.group(i));
    }
    return urlBranches;
  }

  private String buildSignSource(String url, String appId, String bodyText, String appKey) {
    ArrayList<String> urlBranches = splitUrlParams(url);

    if (urlBranches == null || urlBranches.size() < 1) {
      return null;
    }

    // The host-and-path element is taken out so only parameters get filtered and sorted.
    String urlHeadPart = urlBranches.remove(0);
    // Remove the last '/' if it exists
    if (urlHeadPart.endsWith("/")) {
      urlHeadPart = urlHeadPart.substring(0, urlHeadPart.length()-1);
    }

    // remove signature 'sign' segment, and sort the rest
    if (urlBranches.size()>0) {
      String signSegment = null;
      // If several parameters start with "sign", only the last one is removed.
      for (String uniSeg: urlBranches) {
        if (uniSeg.startsWith("sign")) {
          signSegment = uniSeg;
        }
      }
      if (signSegment != null) {
        urlBranches.remove(signSegment);
      }
      StringUtils.sortList(urlBranches);
      for (String ssg : urlBranches) {
        Logger.i(logTag, "after rm and sort, item:"+ssg);
      }
    }

    // Add the controlled value 'app-id'
    StringBuilder sourceBuilder = new StringBuilder();
    sourceBuilder.append(appId);
    // Add host and path (without 'http://') without the last '/'
    sourceBuilder.append(urlHeadPart);
    // Add each branch after ordered after signature segment removed
    for (String ssg : urlBranches) {
      sourceBuilder.append(ssg);
    }
    // Add hexed and 'body='-heading content MD5
    if (!TextUtils.isEmpty(bodyText)) {
      // getBytes uses the platform default charset.
      String bodyMd5 = ByteArrayUtils.toHexString(md5Digest(bodyText.getBytes()), true);
      Logger.w(logTag, "content md5:%s.", bodyMd5);
      sourceBuilder.append("body=");
      sourceBuilder.append(bodyMd5);
    }
    // Add app-key
    sourceBuilder.append(appKey);

    return sourceBuilder.toString();
  }

  static public byte[] md5Digest(byte[] contentBytes) {
    MessageDigest messageDigest = null;
    byte[] abyte0 = null;
    try {
      // Returns null instead of throwing when the digest fails.
      messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(contentBytes);
      abyte0 = messageDigest.digest();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return abyte0;
  }

  public static String urlEncode(String input) {
    String ret = "";
    try {
      // URLEncoder form-encodes, turning spaces into '+'; a literal '+' is already %2B by then, so
      // the replacements only turn encoded spaces into %20 and '*' into %2A.
      ret = URLEncoder.encode(input, "utf-8").replace("*", "%2A").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      Logger.w(logTag, "getUrlEncode failed", e);
    }
    return ret;
  }

  /**
   * Returns the hex MD5 of the encoded source, or null when the URL could not be split.
   */
  public String signUrl(String url, String appId, String bodyText, String appKey) {
    String montagedUrl = buildSignSource(url, appId, bodyText, appKey);
    if (montagedUrl == null) {
      return null;
    }

    String encodedUrl = urlEncode(montagedUrl);
    // The montaged source holds the app key, so it is not logged
    Logger.w(logTag, "---> getMd5, montaged url built and encoded.");

    return ByteArrayUtils.toHexString(md5Digest(encodedUrl.getBytes()), true);
  }

  public String replaceSign(String url, String sign) {
    // Group 2 captures the current sign value, which must consist of word characters.
    String pattern2 = "http:\\/\\/(.+)\\?"+".*"+"sign=(\\w+)"+".*";
    Logger.i(logTag, "sign seg fetch pattern:"+pattern2);

    Pattern pattern = Pattern.compile(pattern2);
    Matcher matcher = pattern.matcher(url);
    if (!matcher.matches()) {
      Logger.w(logTag, "original url does not contain sign segment.");

      // With an empty or null sign, the URL is returned unchanged.
      if (!TextUtils.isEmpty(sign)) {
        if (url.contains("?")) {
          url = url.concat("&");
        } else {
          url = url.concat("?");
        }
        url = url.concat("sign").concat("=").concat(sign);
      }
      return url;
    }

    if (matcher.groupCount() != 2) {
      Logger.w(logTag, "invalid match count:"+matcher.groupCount());
      return url;
    }

    url = url.replace(matcher.group(2), sign);
    return url;
  }

  /**
   * When signing fails, the null signature leaves a URL without a sign parameter unchanged.
   */
  public String buildSignedUrl(String urlNoSig, String appId, String bodyText, String appKey) {
    String genedSignature = signUrl(urlNoSig, appId, bodyText, appKey);
    return replaceSign(urlNoSig, genedSignature);
  }

}
