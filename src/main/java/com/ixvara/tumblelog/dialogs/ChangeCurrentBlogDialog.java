/*
 * Lets the user pick the current blog from their public blogs in a single-choice list. The choice
 * is stored in UserTumblelogManager, and then the subclass hook onSelectBlog is called.
 */
package com.ixvara.tumblelog.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.UserTumblelogManager;
import com.ixvara.tumblelog.api.objects.UserTumblelog;

import java.util.List;

abstract public class ChangeCurrentBlogDialog {
    public void showDialog(Context context) {
        final UserTumblelog currentBlog = UserTumblelogManager.INSTANCE.getCurrentBlog(context);
        final List<UserTumblelog> blogs = UserTumblelogManager.INSTANCE.getPublicUserBlogs(context);
        // Preselects the current blog by name; if no public blog matches, the first entry stays
        // selected. currentBlog must not be null, since its name is read.
        int selectedBlogIndex = 0;
        for (int i=0; i<blogs.size(); i++) {
            if (TextUtils.equals(blogs.get(i).getName(), currentBlog.getName())) {
                selectedBlogIndex = i;
                break;
            }
        }

        new AlertDialog.Builder(context).setTitle(R.string.select_blog_spinner_title).
                setCancelable(true).
                setSingleChoiceItems(UserTumblelogManager.INSTANCE.getPublicUserBlogsTitles(context), selectedBlogIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the titles list, so the titles must be in the same order
                        // as blogs for this lookup to return the clicked blog.
                        UserTumblelog blog = blogs.get(which);
                        UserTumblelogManager.INSTANCE.setCurrentBlog(blog);
                        dialog.dismiss();
                        onSelectBlog(blog);
                    }
                }).create().show();
    }

    abstract protected void onSelectBlog(UserTumblelog tumblelog);
}
