/*
 * Stores a list of MessageInfo records in the app-private file "message.xml". writeToString turns
 * a Vector of records into an XML string, writeToXml replaces the file with that string, isExist
 * checks whether the file can be opened, and xmlParser reads the file back into a Vector. The tag
 * and attribute names written by writeToString are the ones xmlParser matches, so a change to one
 * needs the same change in the other. Errors are caught inside and reported as false, null or a
 * partial result.
 */
package com.evtetro.vch.utils;

import android.content.Context;
import android.util.Xml;

import com.evtetro.vch.model.MessageInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {
	
	/**
	 * Returns true only when openFileInput succeeds. A missing file or any other exception is
	 * caught here and gives false.
	 */
	public static boolean isExist(Context context)throws Exception{
		boolean exist=false;
		try{
			FileInputStream fis = context.openFileInput("message.xml");
			if(fis!=null){
				exist=true;
				fis.close();
			}
		}catch(Exception e){
		}
		return exist;
	}

    public static boolean writeToXml(Context context, String xmlPlainStr) {
        try{
	    	// MODE_PRIVATE replaces any existing file instead of appending, so the string must
	    	// hold the whole list.
	    	OutputStream mOutput = context.openFileOutput("message.xml",Context.MODE_PRIVATE);
	    	OutputStreamWriter mOutputWriter = new OutputStreamWriter(mOutput);
			try {
				mOutputWriter.write(xmlPlainStr);
				// Closing the writer flushes its buffered characters into the stream before the
				// stream itself is closed.
				mOutputWriter.close();
				mOutput.close();
				return true;
			} catch (IOException e) {
				return false;
			}
        }catch(FileNotFoundException e){
        	return false;
        }
   }

   public static Vector xmlParser(Context context){
	   // Stays null until the START_DOCUMENT event, so a file that cannot be opened makes the
	   // method return null.
	   Vector<MessageInfo> usrVector=null;
	   FileInputStream fis = null;
	   try{
		   MessageInfo usrInfo=null;
		   fis = context.openFileInput("message.xml");
		   XmlPullParser parser = Xml.newPullParser();
		   parser.setInput(fis, "UTF-8");  
		   int eventCode = parser.getEventType();
		   while(eventCode!=XmlPullParser.END_DOCUMENT){   
		       switch(eventCode){ 
		       		case XmlPullParser.START_DOCUMENT:
		       			usrVector=new Vector<MessageInfo>();
		       			break;
		       		case XmlPullParser.START_TAG:
				       		if("message".equals(parser.getName())){
			       			usrInfo=new MessageInfo();
			       			// Attributes are read by position, not by name: index 0 becomes fromId
			       			// and index 1 becomes toId, matching the order writeToString emits.
			       			usrInfo.fromId=parser.getAttributeValue(0);
			       			usrInfo.toId=parser.getAttributeValue(1);
			       		}
			       		// Each child tag fills the record created at the latest message start tag.
			       		// nextText also consumes the child's end tag, so only the message end tag
			       		// reaches the END_TAG case.
			       		if(parser.getName().equals("app")){
			       			usrInfo.app = parser.nextText();
			       			}
			       		if(parser.getName().equals("ct")){
			       			// Non-numeric text makes Integer.valueOf throw; the outer catch then
			       			// ends parsing with the records added so far.
			       			usrInfo.ct = Integer.valueOf(parser.nextText());
			       			}
			       		if(parser.getName().equals("txt")){
			       			usrInfo.txt = parser.nextText();
			       			}
			       		if(parser.getName().equals("st")){
			       			usrInfo.st = parser.nextText();
			       			}
			       		if(parser.getName().equals("link")){
			       			usrInfo.link = parser.nextText();
			       			}
			       		if(parser.getName().equals("r")){
			       			usrInfo.r = parser.nextText();
			       			}
			       		if(parser.getName().equals("isread")){
			       			usrInfo.isread = Integer.valueOf(parser.nextText());
			       			}
			       		break;
			       	case XmlPullParser.END_TAG:
			       		if("message".equals(parser.getName())){
			       			// A record is added only at its closing tag, so a message cut short by
			       			// an error is dropped.
			       			usrVector.add(usrInfo);
			       		}
			       		break;
			       	default:
		       }
		       eventCode = parser.next();
		   }             
	   }catch(Exception e){
	   }
	   // Runs whether or not parsing finished, so the input file is closed in both cases.
	   try{
		   if(fis!=null){
			   fis.close();
		   }
	   }catch(IOException e){
	   }
       return usrVector;
   }
    
   public static String writeToString(Vector msgVec){
	   XmlSerializer serializer = Xml.newSerializer();
	   StringWriter writer = new StringWriter();
	   try{
		   serializer.setOutput(writer);
		   serializer.startDocument("utf-8", true);
		   serializer.startTag(null, "messageinfo");
		   // Each entry is cast to MessageInfo and becomes one message element, in vector order.
		   // An empty vector yields only the root element.
		   for(int i=0;i<msgVec.size();i++){
			   MessageInfo msginfo=(MessageInfo)msgVec.get(i);
			   serializer.startTag(null, "message");
				   serializer.attribute(null,"fromid",msginfo.fromId);
				   serializer.attribute(null,"toid",msginfo.toId);
			       serializer.startTag(null, "app");
			       serializer.text(msginfo.app);
			       serializer.endTag(null, "app");
			       serializer.startTag(null, "ct");
			       // Numbers are written as decimal text so xmlParser can read them back with
			       // Integer.valueOf.
			       serializer.text(String.valueOf(msginfo.ct));
			       serializer.endTag(null, "ct");
			       serializer.startTag(null, "txt");
			       serializer.text(msginfo.txt);
			       serializer.endTag(null, "txt");
			       serializer.startTag(null, "st");
			       serializer.text(msginfo.st);
			       serializer.endTag(null, "st");
			       serializer.startTag(null, "link");
			       serializer.text(msginfo.link);
			       serializer.endTag(null, "link");
			       serializer.startTag(null, "r");
			       serializer.text(msginfo.r);
			       serializer.endTag(null, "r");
			       serializer.startTag(null, "isread");
			       serializer.text(String.valueOf(msginfo.isread));
			       serializer.endTag(null, "isread");
		       serializer.endTag(null, "message");
		   }
		   serializer.endTag(null, "messageinfo");
		   serializer.endDocument();
	   }catch(Exception e){
	   }
	   // After a serializer error, the string holds only what was written before the failure.
	   return writer.toString();
	}
   
}
