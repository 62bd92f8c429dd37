/*
 * Builds the form parameters for a feedback submission. The static buildSendFeedbackRequestParams
 * is what the report screen calls. It takes game, user, device and version details from static
 * fields on IMFeedbackHttp and adds the caller's title, content, category, conversation id and
 * new-or-old flag. The instance fields, getters and setters use the same parameter names, but the
 * builder reads IMFeedbackHttp's statics rather than an instance.
 */
package com.tencent.imsdk.feedback;

import com.loopj.android.http.RequestParams;

public class IMFeedbackRequestInfo
{
	public static final String upUrl = "http://feedback.example/gjhkf/index.php/app/Conversation/add" ;

	private int iAppId;
	private String sOpenId;
	private String sArea;
	private String sCharacter;
	private String sCountry;
	private String sLanguage;
	private String sPlatform;
	private String sVersion;
	private String sChannel;
	private int iFeedbackCategory;
	private String sFeedbackTitle;
	private String sFeedbackContent;
	private String sDevice;
	private String sOS;
	private String sClientIp;
	
	/**
	 * Has a void return type, so it runs only when called by name; a new instance starts with 0
	 * and null fields. Once called, it sets both int fields to 0 and each string field to a text
	 * matching its own name.
	 */
	public void IMFeedbackManager( )
	{
		this.iAppId = 0;
		this.sOpenId = "sOpenId";
		this.sArea = "sArea";
		this.sCharacter = "sCharacter";
		this.sCountry = "sCountry";
		this.sLanguage = "sLanguage";
		this.sPlatform = "sPlatform";
		this.sVersion = "sVersion";
		this.sChannel = "sChannel";
		this.iFeedbackCategory = 0;
		this.sFeedbackTitle = "sFeedbackTitle";
		this.sFeedbackContent = "sFeedbackContent";
		this.sDevice = "sDevice";
		this.sOS = "sOS";
		this.sClientIp = "sClientIP";
	}
	
	/**
	 * Each setter and getter below only stores or returns its field, with no checks, so null and
	 * empty strings are accepted.
	 */
	public void setIAppId(int iAppId)
	{
		this.iAppId = iAppId;
		return;
	}
	
	public int getIAppId()
	{
		return iAppId;
	}
	
	public void setSOpenId(String sOpenId)
	{
		this.sOpenId = sOpenId;
		return;
	}
	
	public String getSOpenId()
	{
		return sOpenId;
	}
	
	public void setSArea(String sArea)
	{
		this.sArea = sArea;
		return;
	}
	
	public String getSArea()
	{
		return sArea;
	}
	
	public void setSCharacter(String sCharacter)
	{
		this.sCharacter = sCharacter;
		return;
	}
	
	public String getSCharacter()
	{
		return sCharacter;
	}
	
	public void setSCountry(String sCountry)
	{
		this.sCountry = sCountry;
		return;
	}
	
	public String getSCountry()
	{
		return sCountry;
	}
	
	public void setSLanguage(String sLanguage)
	{
		this.sLanguage = sLanguage;
		return;
	}
	
	public String getSLanguage()
	{
		return sLanguage;
	}
	
	public void setSPlatform(String sPlatform)
	{
		this.sPlatform = sPlatform;
		return;
	}
	
	public String getSPlatform()
	{
		return sPlatform;
	}
	
	public void setSVersion(String sVersion)
	{
		this.sVersion = sVersion;
		return;
	}
	
	public String getSVersion()
	{
		return sVersion;
	}
	
	public void setSChannel(String sChannel)
	{
		this.sChannel = sChannel;
		return;
	}
	
	public String getSChannel()
	{
		return sChannel;
	}
	
	public void setIFeedbackCategory(int iFeedbackCategory)
	{
		this.iFeedbackCategory = iFeedbackCategory;
		return;
	}
	
	public int getIFeedbackCategory()
	{
		return iFeedbackCategory;
	}
	
	public void setSFeedbackTitle(String sFeedbackTitle)
	{
		this.sFeedbackTitle = sFeedbackTitle;
		return;
	}
	
	public String getSFeedbackTitle()
	{
		return sFeedbackTitle;
	}
	
	public void setSFeedbackContent(String sFeedbackContent)
	{
		this.sFeedbackContent = sFeedbackContent;
		return;
	}
	
	public String getSFeedbackContent()
	{
		return sFeedbackContent;
	}
	
	public void setSDevice(String sDevice)
	{
		this.sDevice = sDevice;
		return;
	}
	
	public String getSDevice()
	{
		return sDevice;
	}
	
	public void setSOS(String sOS)
	{
		this.sOS = sOS;
		return;
	}
	
	public String getSOS()
	{
		return sOS;
	}
	
	public void setSClientIp(String sClientIp)
	{
		this.sClientIp = sClientIp;
		return;
	}
	
	public String getSClientIp()
	{
		return sClientIp;
	}
	
	/**
	 * Adds 16 parameters, and only the last five come from the arguments. Ints are turned into
	 * strings with String.valueOf, so categoryId 3 is sent as "3". The IMFeedbackHttp statics are
	 * read at call time, so they need to be set before a report is submitted.
	 */
	public static RequestParams buildSendFeedbackRequestParams(String title, String content, int categoryId, int conversatinId, int newOrOld)
	{
		RequestParams params = new RequestParams();
		// gameId is sent under the key iAppId, and Language under sLanguage further down.
		params.add("iAppId", String.valueOf(IMFeedbackHttp.gameId));
		params.add("sOpenId", IMFeedbackHttp.openId);
		params.add("sArea", IMFeedbackHttp.sArea);
		params.add("sCharacter", IMFeedbackHttp.sCharacter); 
		params.add("sCountry", IMFeedbackHttp.sCountry);
		params.add("sLanguage",  IMFeedbackHttp.Language);     
		params.add("sPlatform", IMFeedbackHttp.platform);
		params.add("sDevice", IMFeedbackHttp.sDevice);
		params.add("sOS",  IMFeedbackHttp.sOS);
		params.add("sVersion", IMFeedbackHttp.version);
		params.add("sChannel", IMFeedbackHttp.channel);
		params.add("iFeedbackCategory", String.valueOf(categoryId) );  
		params.add("sFeedbackTitle", title);
		params.add("sFeedbackContent", content);
		
		// newOrOld is added before conversatinId, the reverse of their order in the signature. The
		// report form's arguments (0, 1) give iNewOrOld "1" and iConversationId "0".
		params.add("iNewOrOld", String.valueOf(newOrOld));
		params.add("iConversationId", String.valueOf(conversatinId));
		
		return params ;
	}
}
