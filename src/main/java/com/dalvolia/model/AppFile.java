package com.dalvolia.model;

/**
 * File metadata; getFileUrl prefixes the host to the stored file name.
 */
public final class AppFile
{
    String author;
    String version;
    String size;
    String fileName;

    public AppFile()
    {
        this.fileName = null;
    }

    public final String getAuthor()
    {
        return this.author;
    }

    public final void setAuthor(String author)
    {
        this.author = author;
    }

    public final String getVersion()
    {
        return this.version;
    }

    public final void setVersion(String version)
    {
        this.version = version;
    }

    public final String getSize()
    {
        return this.size;
    }

    public final void setSize(String size)
    {
        this.size = size;
    }

    /**
     * With no file name set this yields the host followed by "null".
     */
    public final String getFileUrl()
    {
        return "http://www.appmarket.example/static" + this.fileName;
    }

    public final void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
}
