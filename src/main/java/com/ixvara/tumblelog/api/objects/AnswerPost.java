/*
 * An answer post reuses the regular post's title and body, storing the question as title and the
 * answer as body, whether filled from annotated XML fields or from the JSON parser. The asker's
 * name is kept in the field behind setAvatarURL40 and read back from it. It also supplies a shared
 * view builder and the activity class and request code used to answer the post.
 */
package com.ixvara.tumblelog.api.objects;

import com.ixvara.tumblelog.AnswerPostActivity;
import com.ixvara.tumblelog.EditPostActivity;
import com.ixvara.tumblelog.api.parser.Parseable;
import com.ixvara.tumblelog.api2.API2PostTypeParserBase;
import com.ixvara.tumblelog.ui.views.AnswerPostItemViewBuilder;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerPost extends RegularPost {

    private static final AnswerPostItemViewBuilder viewBuilder = new AnswerPostItemViewBuilder();

    @Parseable (name="answer")
    public void setAnswer(String answer){
        setBody(answer);
    }

    @Parseable (name="question")
    public void setQuestion(String question){
        setTitle(question);
    }

    /**
     * Returns whatever setAvatarURL40 stored, which the JSON parser fills with "asking_name".
     */
    public String getAskingName(){
        return getAvatarURL40();
    }

    @Override
    public PostItemViewBuilder<? extends TumblePost> getItemViewBuilder() {
        return viewBuilder;
    }

    @Override
    public API2PostTypeParserBase<? extends TumblePost> createJSONParser() {
        return new API2PostTypeParserBase<AnswerPost>(){
            @Override
            public void intParse(JSONObject jsonObj, AnswerPost post) throws JSONException {
                // The question falls back to "body" when "question" is absent, and stays null when
                // neither key exists.
                String question = null;
                if( jsonObj.has("question") ){
                    question = jsonObj.getString("question");
                }else{
                    if( jsonObj.has("body")){
                        question = jsonObj.getString("body");
                    }
                }

                post.setTitle(question);
                // A missing "answer" becomes an empty string, but a missing "asking_name" makes
                // getString throw JSONException.
                post.setBody(jsonObj.has("answer") ? jsonObj.getString("answer") : "");
                post.setAvatarURL40(jsonObj.getString("asking_name"));
            }
        };
    }

    public Class <? extends EditPostActivity> getAnswerActivityClass(){
        return AnswerPostActivity.class;
    }

    public int getAnswerActivityRequestCode(){
        return 6;
    }
}
