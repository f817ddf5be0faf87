/*
 * Turns a watch-page link into direct stream addresses and thumbnail links, using the link's "v"
 * query parameter as the video id. getYoutubeURL fetches the info endpoint for that id, decodes
 * the form-encoded reply and its comma-separated stream map, and returns a map from quality label
 * to MP4 stream address, appending the signature when one is present. getYoutubeThumbnailURL fills
 * an image template with the same id and a size keyword. The instance holds only constant strings,
 * so one parser can serve repeated calls.
 */
package com.dordevex.iyoutube;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class YoutubeParser {
	
	/**
	 * Also used as a prefix so that a bare form-encoded text can be parsed by URLEncodedUtils as
	 * the query of a URI.
	 */
	final String  kYoutubeEncodedUtilsPre= "http://www.youtube.com/get_video_info?";
	final String  kYoutubeInfoURL= kYoutubeEncodedUtilsPre+"video_id=";
	final String  kYoutubeThumbnailURL= "http://img.youtube.com/vi/%s/%s.jpg";
	final String  kYoutubeDataURL="http://gdata.youtube.com/feeds/api/videos/%@?alt=json";
	/**
	 * Sent as the User-Agent header of the info request.
	 */
	final String kUserAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.4 (KHTML, like Gecko) Chrome/22.0.1229.79 Safari/537.4";
	
	public  YoutubeParser() 
	{
		
	}
	
	/**
	 * Failures are only printed: on a network error, a reply that is not a valid URI, a reply
	 * without a stream map, or a stream entry without a type, the map is returned empty or with
	 * the entries found so far.
	 */
	@SuppressWarnings("deprecation")
    public Map<String,String> getYoutubeURL(String youtubeUrl)
	{
		Map<String,String> info = new HashMap<String, String>();
		
		Uri uri = Uri.parse(youtubeUrl);
        String v = uri.getQueryParameter("v");
        String infoUrl = kYoutubeInfoURL + Uri.encode(v);

		try {
			
			URL url = new URL(infoUrl);
			Log.d("dbg",url.toString());
			
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		      urlConnection.setRequestMethod("GET");
		      urlConnection.setRequestProperty("User-Agent", kUserAgent);

		      urlConnection.getContentLength();
			String resultString =  getStringFromInputStream(urlConnection.getInputStream());
			// Prefixing the base makes the reply the query part of a URI; parse splits it on & and
			// = and decodes values as UTF-8. For repeated names the map keeps the last value.
			List<NameValuePair> params = URLEncodedUtils.parse(new URI(kYoutubeEncodedUtilsPre + resultString), "UTF-8");
			Map<String,String> parametersMap = new HashMap<String, String>();
            for(NameValuePair p : params) {
            	parametersMap.put(p.getName(),p.getValue());
            }
            String fmtStreamMapString = parametersMap.get("url_encoded_fmt_stream_map");
            // Each comma-separated piece describes one stream and is itself form-encoded, so it is
            // parsed the same way below.
            String[] streamQueries = fmtStreamMapString.split(",");
            
            for(String streamQuery:streamQueries)
            {
            
            	
            	List<NameValuePair> parametersVideosComponents = URLEncodedUtils.parse(new URI(kYoutubeEncodedUtilsPre + streamQuery), "UTF-8");
     			Map<String,String> videosComponents = new HashMap<String, String>();
               for(NameValuePair p : parametersVideosComponents) {
            	   Log.d("dbg",String.format("Name:%s Value:%s",p.getName(),p.getValue()));
            	   videosComponents.put(p.getName(),p.getValue());
     			}


            	String type =  videosComponents.get("type");
            	
                String stereo3d = videosComponents.get("stereo3d");
           	 
            	// 跳过3D视频
            	if (stereo3d!=null)
            	{
            		continue;
            		
            	}
            	
                String signature = videosComponents.get("sig");
           	 Log.d("dbg",String.format("Sig Value:%s",signature));
           	 
           	 // Only types containing "mp4" after their first character pass; "video/mp4" matches
           	 // at index 6. Example with url=U, sig=S, quality=hd720: info["hd720"] becomes
           	 // "U&signature=S". Without sig the url is stored unchanged.
           	 if((signature!=null) && (type.indexOf("mp4")>0))
           	 {
           		 
           		 String video_url =videosComponents.get("url");
           		 video_url+="&signature="+signature;
           		 String video_quality = videosComponents.get("quality");
           		 if (video_quality!=null)
           		 {
           			 
           			Log.d("dbg","Found video:"+video_url+">"+video_quality);
           			// A later stream with the same quality label overwrites the earlier one;
           			// streams without a quality are dropped.
           			info.put(video_quality, video_url);
           		 }
           	 }else if ((signature==null) && (type.indexOf("mp4")>0))
           	 {
           		String video_url =videosComponents.get("url");
           		
           		 String video_quality = videosComponents.get("quality");
           		 if (video_quality!=null)
           		 {
           			 
           			Log.d("dbg","Found video:"+video_url+">"+video_quality);
           			info.put(video_quality, video_url);
           		 }
           	 }
 		}
            return info;
		}
		   catch (Exception e) {
				e.printStackTrace();
			}
		
		return info;
	}
	// thumbnail
	public String getYoutubeThumbnailURL(String youtubeURL,String thumbnailSizeString)
	{
		   Uri uri = Uri.parse(youtubeURL);
	        String v = uri.getQueryParameter("v");
	        
	        // Example: v=abc and size "high" give the template path .../vi/abc/hqdefault.jpg; a
	        // link without v puts the text "null" where the id goes.
	        return String.format(kYoutubeThumbnailURL,v,GetYoutubeSizeBySize(thumbnailSizeString));
	}
	//default, mqdefault, hqdefault, maxresdefault
	
	private String GetYoutubeSizeBySize(String size)
	{
	    // Unknown keywords fall back to "default"; a null size throws NullPointerException from
	    // equals.
	    String stringToReturn = "default";
	    if (size.equals("default")) {
	        stringToReturn = "default";
	    }
	    else if (size.equals("medium")) {
	        stringToReturn = "mqdefault";
	    }
	    else if (size.equals("high")) {
	        stringToReturn = "hqdefault";
	    }
	    else if (size.equals("max")) {
	        stringToReturn = "maxresdefault";
	    }
	    return stringToReturn;
	}
	
	
	
	
	// 定义一些工具函数
	private static String getValueByName(List<NameValuePair> pairs,
			String searchKey) {
		// Returns the value of the first pair whose name matches, or null when none does; a pair
		// with a null name throws from equals.
		String value = null;
		for (NameValuePair nvp : pairs) {
			if (nvp.getName().equals(searchKey)) {
				value = nvp.getValue();
				break;
			}
		}
		return value;
	}


	
	/**
	 * Reads the whole stream with the platform default charset and drops line breaks. IO errors
	 * are printed and rethrown; closing the reader also closes the given stream, and a failure
	 * while closing is only printed.
	 */
	private static String getStringFromInputStream(InputStream is) throws IOException {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}
	
	
	
}
