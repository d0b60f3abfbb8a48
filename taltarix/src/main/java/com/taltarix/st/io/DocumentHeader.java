package com.taltarix.st.io;

import java.util.Date;

/**
 * StarTree file header manager. It is used when document header it is extracted or found.
 * It is needed when document format is known and the header should represent the document
 * features. StarTree reader implementation must update this document to reflect the structure
 * of the document and pass it to the StarTree implementation or tree model.
 */
public interface DocumentHeader {
    /** image base URL */
    public void setBaseImageURL(String url);
    /**
     * Base for resolving image references in the document.
     */
    public String getBaseImageURL();
    /** content base URL */
    public void setBaseContentURL(String url);
    /**
     * Base for resolving content references in the document.
     */
    public String getBaseContentURL();
    
    /** document title */
    public void setTitle(String title);
    public String getTitle();

    /** document version */
    public void setVersion(String version);
    public String getVersion();

    /** document description */
    public void setDescription(String description);
    public String getDescription();

    /** document date */
    public void setDate(Date date);
    public Date getDate();

    /** document author */
    public void setAuthor(String author);
    public String getAuthor();
}
