/*
 * Mutable holder for document header fields: date, title, author, version, description, and base
 * URLs for content and images. Every field starts as null, and each getter returns exactly what
 * its setter last stored, with no checks or conversion.
 */
package com.taltarix.st.io.stf;

import com.taltarix.st.io.DocumentHeader;

import java.util.Date;

class DocumentHeaderImpl implements DocumentHeader
{
    private Date date = null;

    private String title = null;

    private String author = null;

    private String version = null;

    private String description = null;

    private String baseContentURL = null;

    private String baseImageURL = null;

    public DocumentHeaderImpl()
    {
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public Date getDate()
    {
        return date;
    }

    /**
     * The Date is stored by reference, not copied, so a caller who changes that Date object later
     * also changes the header's date.
     */
    public void setDate(Date date)
    {
        this.date = date;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getBaseContentURL()
    {
        return baseContentURL;
    }

    public void setBaseContentURL(String baseContentURL)
    {
        this.baseContentURL = baseContentURL;
    }

    public String getBaseImageURL()
    {
        return baseImageURL;
    }

    public void setBaseImageURL(String baseImageURL)
    {
        this.baseImageURL = baseImageURL;
    }
}
