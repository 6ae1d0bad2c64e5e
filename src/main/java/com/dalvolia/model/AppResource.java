package com.dalvolia.model;

/**
 * Describes a downloadable resource whose paths are stored relative to the static host.
 */
public final class AppResource
{
    String path;
    String name;
    String description;
    String imagePath;
    String jsonPath;

    public AppResource()
    {
        this.jsonPath = null;
    }

    /**
     * Returns null while no JSON path is set, unlike getPath and getUrl, which always prefix
     * the host.
     */
    public final String getJsonUrl()
    {
        if (this.jsonPath == null)
            return null;
        return "http://www.appmarket.example/static/json" + this.jsonPath;
    }

    public final void setJsonPath(String jsonPath)
    {
        this.jsonPath = jsonPath;
    }

    public final String getPath()
    {
        return "http://www.appmarket.example/static" + this.path;
    }

    public final void setPath(String path)
    {
        this.path = path;
    }

    public final String getName()
    {
        return this.name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getDescription()
    {
        return this.description;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    // 分类的应用列表 (json genurl)
    public final String getUrl()
    {
        return "http://www.appmarket.example/static" + this.imagePath;
    }

    public final void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }
}
