package com.galtenor.kxqp.ui;

/**
 * One question of the help / VIP FAQ list, with its answer and whether the row is opened.
 */
public class HelpItem {

    private String question;

    private String answer = "";

    private boolean expanded;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
