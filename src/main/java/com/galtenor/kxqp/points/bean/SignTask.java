package com.galtenor.kxqp.points.bean;

import java.util.List;

/**
 * The coin tasks of the points server (Gson bean): the new-user tasks and the everyday tasks.
 */
public class SignTask {
    private List<TaskBean> newUser;
    private List<TaskBean> day;

    public List<TaskBean> getNewUser() {
        return newUser;
    }

    public List<TaskBean> getDay() {
        return day;
    }

    /**
     * One task: id "1" welcome gift, "2" bind phone, "3" complete profile, "4" reward video; its
     * coins, and how often it was done of how often it may be done.
     */
    public static class TaskBean {
        private String id;
        private String name;
        private String coins;
        private int use_times;
        private int times;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCoins() {
            return coins;
        }

        public int getUse_times() {
            return use_times;
        }

        public int getTimes() {
            return times;
        }

        @Override
        public String toString() {
            return "TaskBean{id=" + id + ", name=" + name + ", coins=" + coins
                    + ", use_times=" + use_times + ", times=" + times + "}";
        }
    }
}
