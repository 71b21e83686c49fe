/*
 * Declares forward-only navigation over an XML stream: seek methods move to start tags, and
 * payload getters read the text that follows. Attribute getters read the tag last started, and
 * typed getters convert text or attribute values. In AbstractXMLPullParser, a failed seek(name)
 * leaves the element in place for the next seek(name).
 */
package com.garvotia.common.xml;

import java.math.BigDecimal;
import java.util.Date;

public interface XMLPullParser {

    public boolean seek();

    public boolean seek(String name);

    public boolean seekUntil(String element);

    public String getString();

    public Long getLong();

    public Integer getInt();

    public boolean getBoolean();

    public Date getDate();
    
    public BigDecimal getDecimal();

    public int getVersion();

    public void setVersion(int version);

    public String getRootElement();

    public String getCurrentElement();

    public String getPath();
    
    public String getAttribute(String attribute);
    
    public Long getAttributeLong(String attribute);
    
    public boolean getAttributeBoolean(String attribute);

    public BigDecimal getAttributeDecimal(String attribute);

    public Integer getAttributeInt(String attribute);

    public Date getAttributeDate(String attribute);
    
    public void registerListener(String elementName, EndElementListener listener);

}
