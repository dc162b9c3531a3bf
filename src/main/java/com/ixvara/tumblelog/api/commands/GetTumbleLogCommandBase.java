/*
 * Base for commands that fetch a page of posts. It keeps a start offset and a count, adds them as
 * request parameters, creates an empty TumbleLogResult, and fills it by handing the response text
 * to an XML result processor. These three steps override hooks of TumblrSecurityCommandBase, which
 * also receives the credentials.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.TumblrSecurityCommandBase;
import com.ixvara.tumblelog.api.parser.TumblrParseException;
import com.ixvara.tumblelog.api.parser.TumblrXmlResultProcessor;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class GetTumbleLogCommandBase extends TumblrSecurityCommandBase<TumbleLogResult> {
	
	private long _start;
	private long _number;
	
	public GetTumbleLogCommandBase(Credentials cridentials, long start, long number){
		super(cridentials);
		_start = start;
		_number = number;
	}

	@Override
	protected void customizeParameters(List<NameValuePair> parameters) {
		super.customizeParameters(parameters);
		// Paging is sent only for a positive count. With a count of zero or less, neither start
		// nor num is added, so the start offset is ignored too.
		if (_number > 0){
			addParam(parameters, "start", String.valueOf(_start));
			addParam(parameters, "num", String.valueOf(_number));
		}		
	}

	@Override
	protected TumbleLogResult createResultInstance() {
		return new TumbleLogResult();
	}

	@Override
	protected void parseResult(String resultStr, TumbleLogResult result) throws IOException, TumblrParseException {
		TumblrXmlResultProcessor<TumbleLogResult> processor = new TumblrXmlResultProcessor<TumbleLogResult>();		
		processor.parse(resultStr, result);
	}

	@Override
	public String toString() {
		return "GetTumbleLogCommandBase [_start=" + _start + ", _number=" + _number + ", toString()=" + super.toString() + "]";
	}

}
