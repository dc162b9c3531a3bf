/*
 * Loads one page of tag discovery: the total tag count and, for each row, the tag name with its
 * posts parsed by API2PostsParser. The two offsets given at construction go straight to the
 * client's discovery call.
 */
package com.ixvara.tumblelog.api.commands;

import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.Tumblr2CommandBase;
import com.ixvara.tumblelog.api2.API2PostsParser;

import net.mellemex.tumblr.Tumblr2;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTagDiscoveryCommand extends Tumblr2CommandBase<TagDiscoveryResult> {
    private int _offset;
    private int _postOffset;

    public GetTagDiscoveryCommand(Credentials credentials, int offset, int postOffset) {
        super(credentials);
        _offset = offset;
        _postOffset = postOffset;
    }

    @Override
    protected TagDiscoveryResult createResultInstance() {
        return new TagDiscoveryResult();
    }

    @Override
    protected void parseResult(TagDiscoveryResult result, JSONObject jsonResult) throws Exception {
        // "total_tags" and "rows" must both be present; getInt and getJSONArray throw otherwise,
        // and the exception passes out of parseResult.
        result.setTotalTags(jsonResult.getInt("total_tags"));
        JSONArray rows = jsonResult.getJSONArray("rows");
        // Rows keep the server's order, and each becomes one TagDiscoveryItem appended to the
        // result, so a tag that appears twice yields two items.
        for (int i = 0; i < rows.length(); i++) {
            JSONObject itemJson = rows.getJSONObject(i);
            TagDiscoveryResult.TagDiscoveryItem item = new TagDiscoveryResult.TagDiscoveryItem();
            item.setTag(itemJson.getString("tag_name"));
            item.setPosts(API2PostsParser.parse(itemJson.getJSONArray("posts")));
            result.getItems().add(item);
        }
    }

    @Override
    protected JSONObject executeInt(Tumblr2 tumblr2) throws Exception {
        return tumblr2.getTagDicovery(_offset, _postOffset);
    }
}
