/*
 * Keeps TumblePost objects in a droid-fu AbstractCache, one cache per layout id, and stores each
 * post on disk as its protobuf bytes. Each file is named after its key: the post id and type value
 * joined by a dot. Reading a file back splits that name to pick the post class, creates an
 * instance and parses the file into it.
 */
package com.ixvara.tumblelog.cache;

import com.github.droidfu.cachefu.AbstractCache;
import com.google.protobuf.MessageLite;
import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.api.TumblrType;
import com.ixvara.tumblelog.api.objects.TumblePost;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class PostCache extends AbstractCache<String, TumblePost>{

    private final static int DEFAULT_TTL_MINUTES = 60;
    private final static int DEFAULT_POOL_SIZE = 3;
    private final static String CACHE_NAME_PREFIX = "PostCache";
    private static Pattern splitPatter = Pattern.compile("\\.");


    /**
     * Each layoutId gets its own named cache; 50 is passed next to the TTL and pool size
     * constants.
     */
    public PostCache(String layoutId) {
        super(CACHE_NAME_PREFIX + layoutId, 50, DEFAULT_TTL_MINUTES, DEFAULT_POOL_SIZE);
    }


    @Override
    public String getFileNameForKey(String key) {
        // Keys are used unchanged as file names, which is what lets readValueFromDisk recover the
        // type from the name.
        return key;
    }



    public void put(TumblePost post) {
        // For example, id 42 with type value t gives the key 42.t.
        put(post.getId() + "." + post.getType().getValue(), post);
    }

    @Override
    protected TumblePost readValueFromDisk(File file) throws IOException {

        String[] fileNameParts = splitPatter.split(new String(file.getName()));

        MyLogger.d(file.getName() + " " + fileNameParts.length);

        // A name with no dot, or with more than one, is rejected as an IOException.
        if (fileNameParts.length != 2) throw new IOException("Wrong post cahe item file name:" +file.getName());


        TumblrType type = TumblrType.fromString(fileNameParts[1]);
        if (type == null) throw new IOException("Can't find post type:" +fileNameParts[1]);


        TumblePost post;
        try {
            // Any failure creating or typing the instance becomes an IOException naming the type
            // part.
            post = type.getImplementer().newInstance();
            post.setType(type);
        } catch (Exception e) {
            throw new IOException("Can't create instance for type:" +fileNameParts[1]);
        }

        FileInputStream fis = new FileInputStream(file);
        try {
            post.parseFromMessage(fis);
        } finally {
            fis.close();
        }
        return post;
    }

    @Override
    protected void writeValueToDisk(BufferedOutputStream ostream, TumblePost value) throws IOException {
        MessageLite protoMessage = value.createProtoBufferObject();
        protoMessage.writeTo(ostream);
    }
}
