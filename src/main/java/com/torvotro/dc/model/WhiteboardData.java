package com.torvotro.dc.model;

/**
 * One stored board: its row id, position, file type ("BLANK", "IMAGE" or a deck type), the image
 * or deck URL, and the deck's current slide and step.
 */
public class WhiteboardData {

    /**
     * Storage row id, not the board's position; boardIndex is the position.
     */
    private int id;
    private int boardIndex;
    private int currentSlide;
    private int currentStep;
    /**
     * Holds the image URL for IMAGE boards as well as deck URLs.
     */
    private String pptUrl;
    private String fileType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBoardIndex() {
        return boardIndex;
    }

    public void setBoardIndex(int boardIndex) {
        this.boardIndex = boardIndex;
    }

    public int getCurrentSlide() {
        return currentSlide;
    }

    public void setCurrentSlide(int currentSlide) {
        this.currentSlide = currentSlide;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public String getPptUrl() {
        return pptUrl;
    }

    public void setPptUrl(String pptUrl) {
        this.pptUrl = pptUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
