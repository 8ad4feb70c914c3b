/*
 * Holds one mission with its id, kind, texts, image name, difficulty and two rewards, plus the two
 * enums that classify it. Missions order by resource reward from largest to smallest, so sorting a
 * list of them puts the highest reward first.
 */
package com.brivofen.gota.vo.client;

/**
 * Implements the raw Comparable, so compareTo accepts any Object and only the cast inside it
 * checks the type.
 */
public class Mission implements Comparable {
    private int id;
    private String title;
    private String description;
    private String imageName;
    private DIFFICULTY difficulty;
    private int resourcesReward;
    private int blackCoinsReward;
    private MISSION_TYPE mission_type;

    /**
     * The argument order differs from the field order, because mission_type comes second, right
     * after id.
     */
    public Mission(int id, MISSION_TYPE mission_type, String title, String description, String imageName, DIFFICULTY difficulty, int resourcesReward, int blackCoinsReward) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageName = imageName;
        this.difficulty = difficulty;
        this.resourcesReward = resourcesReward;
        this.blackCoinsReward = blackCoinsReward;
        this.mission_type = mission_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public DIFFICULTY getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(DIFFICULTY difficulty) {
        this.difficulty = difficulty;
    }

    public int getResourcesReward() {
        return resourcesReward;
    }

    public void setResourcesReward(int resourcesReward) {
        this.resourcesReward = resourcesReward;
    }

    public int getBlackCoinsReward() {
        return blackCoinsReward;
    }

    public void setBlackCoinsReward(int blackCoinsReward) {
        this.blackCoinsReward = blackCoinsReward;
    }

    public MISSION_TYPE getMission_type() {
        return mission_type;
    }

    public void setMission_type(MISSION_TYPE mission_type) {
        this.mission_type = mission_type;
    }

    @Override
    public int compareTo(Object o) {

        Mission mission = (Mission) o;
        if (resourcesReward > mission.getResourcesReward()) {
            return -1;
        } else if (resourcesReward < mission.getResourcesReward()) {

            return 1;
        } else {
            return 0;
        }

    }

    public enum DIFFICULTY {
        EASY, MEDIUM, HARD
    }
    /**
     * Its values are stored in mission_type. compareTo reads neither this enum nor DIFFICULTY.
     */
    public enum MISSION_TYPE{
        MISSION, CLAN_MISSION
    }
}
