/*
 * Maps XML element and attribute names to setter methods by reading @Parseable on the public
 * methods of a class, then writes converted values into an object through reflection. The
 * constructor builds the name-to-setter map once. tryParse runs per start tag and looks up
 * "element.attribute" for each attribute and the bare element name for the element's text. Each
 * value passes through the annotation's convertor before the setter is invoked.
 */
package com.ixvara.tumblelog.api.parser;

import com.ixvara.tumblelog.api.objects.TumblePost;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ByAnnotationXmlParser {

    /**
     * The constructor replaces this initial map with the one built from the class.
     */
    private Map<String, AttributeSetter> _methodMap = new HashMap<String, ByAnnotationXmlParser.AttributeSetter>();

    
    /**
     * Any reflection failure, for example a convertor class that cannot be instantiated, is
     * wrapped in TumblrParseException.
     */
    public ByAnnotationXmlParser(Class<?> clazz) throws TumblrParseException {
        try {
            _methodMap = mapSetterMethods(clazz);
        }
        catch (Exception e) {
            throw new TumblrParseException(e);
        }
    }
    
    
    private static class AttributeSetter {
        private Method method;
        private IValueTextParser convertor;
    }
    
    
    /**
     * getMethods includes inherited public methods, and one convertor instance is created per
     * annotated method.
     */
    private Map<String, AttributeSetter> mapSetterMethods(Class<?> itemClass) throws IllegalAccessException, InstantiationException {
        
        Map<String, AttributeSetter> result = new HashMap<String, ByAnnotationXmlParser.AttributeSetter>();
        
        Method[] methods = itemClass.getMethods();
        for(int i = 0 ; i < methods.length; i++) {
            Parseable parseable = methods[i].getAnnotation(Parseable.class);
            if (parseable != null) {
                AttributeSetter attrElement = new AttributeSetter();
                attrElement.method = methods[i];
                
                if (parseable.convertor() != null) {
                    attrElement.convertor = parseable.convertor().newInstance();
                }
                
                // If two methods carry the same name, the one visited later replaces the earlier
                // entry.
                result.put(parseable.name(), attrElement);
            }
        }
        
        return result;
    }
    
    
    /**
     * This is a no-op hook that subclasses override to react when an element closes.
     */
    public void endTag(String name, TumblePost object) {};
    /**
     * Example: for an element photo-url with attribute max-width, the keys looked up are
     * "photo-url.max-width" and then "photo-url". Attribute failures propagate as
     * TumblrParseException, while text failures are printed and skipped. nextText leaves the
     * parser on the element's end tag.
     */
    public void tryParse(String name, XmlPullParser xmlParser, Object object) throws TumblrParseException, XmlPullParserException, IOException {
        
        int attrCount = xmlParser.getAttributeCount(); 
        for(int i = 0 ; i < attrCount ; i++) {
            String attrName = xmlParser.getAttributeName(i);
            AttributeSetter attrElement = _methodMap.get(name+"."+attrName);
            if (attrElement == null){
                continue;
            }
            
            setValue(xmlParser.getAttributeValue(i), object, attrElement);
        }
        
        //main attribute
        AttributeSetter attrElement = _methodMap.get(name);
        if (attrElement != null) {
            try {
                setValue(xmlParser.nextText(), object, attrElement);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        
    }
    
    
    private void setValue(String strValue, Object object, AttributeSetter attrElement) throws TumblrParseException {       
        try{
            // The convertor's result must fit the setter's parameter. For example, an Integer from
            // IntValueTextParser is unboxed by reflection for an int parameter.
            Object value = attrElement.convertor.parse(strValue);
            attrElement.method.invoke(object, value);
        }
        catch (Exception e) {
            throw new TumblrParseException("Can't set attribute value: "+strValue+" to "+attrElement.method.getName() + " :" + e.getMessage(), e);
        }
    }
    
    
}
