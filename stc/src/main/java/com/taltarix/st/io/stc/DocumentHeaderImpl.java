/*
 * Plain mutable holder for a document's header fields, where each setter stores its argument
 * without checks and the matching getter returns it.
 */
package com.taltarix.st.io.stc;

import com.taltarix.st.io.DocumentHeader;

import java.util.Date;

class DocumentHeaderImpl implements DocumentHeader
{
	private String author;
	/**
	 * Defaults to the time this header was built, so getDate returns a value even if setDate is
	 * never called.
	 */
	private Date date = new Date();
	private String version;
	private String description;
	private String title;
	private String baseContentURL;
	private String baseImageURL;
	
	public void setAuthor(String author)
	{
		this.author = author;
	}
	
	public String getAuthor()
	{
		return author;
	}
	
	/**
	 * The Date is kept by reference, not copied, so later changes to the caller's object show
	 * through getDate; null is accepted.
	 */
	public void setDate(Date date)
	{
		this.date = date;
	}
	
	public Date getDate()
	{
		return date;
	}
	
	public void setVersion(String version)
	{
		this.version = version;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public void setDescription(String desc)
	{
		description = desc;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setBaseContentURL(String baseContentURL)
	{
		this.baseContentURL = baseContentURL;
	}
	
	public String getBaseContentURL()
	{
		return baseContentURL;
	}
	
	public void setBaseImageURL(String baseImageURL)
	{
		this.baseImageURL = baseImageURL;
	}
	
	public String getBaseImageURL()
	{
		return baseImageURL;
	}
	
	
	
   
}
