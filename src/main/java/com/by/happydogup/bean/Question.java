package com.by.happydogup.bean;

/**
 * One FAQ entry: the question and its answer.
 */
public class Question {

    private String title;
    private String content;

    /**
     * Both texts are fixed here; the class has no setters.
     */
    public Question(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
