/*
 * Mutable holder for one print job's template and settings, filled through a constructor or
 * setters and read back by getters; nothing is checked or derived, so each getter returns exactly
 * what was last set.
 */
package com.seltaren.eezyprinter;

import com.seltaren.eezyprinter.epson.ContentsData;

import java.util.HashMap;

/**
 * Store template and setting to print
 */
public class DataToPrint {

    private String nameOftemplate;
    private String pathTemplate;
    /**
     * The getter returns this same map object, not a copy, so changes made through it show up
     * here.
     */
    private HashMap<String,String> listOfobjectIntemplate;
    private int cheksum;
    private ContentsData mDataContentsToPrint;
    private String paperFormat;
    private int numberOfpaper;
    /**
     * Defaults to false, while the other reference fields stay null and the int fields 0 until
     * set.
     */
    private Boolean isDelete=false;
    private Long idTemplate;

    /**
     * Leaves every field at its default; the three-argument constructor sets only the name, path
     * and map.
     */
    public DataToPrint() {
    }

    public DataToPrint(String name,String path_template,HashMap<String, String> listOfobjectIntemplate) {
        nameOftemplate=name;
        pathTemplate=path_template;
        this.listOfobjectIntemplate = listOfobjectIntemplate;
    }

    public String getNameOftemplate() {
        return nameOftemplate;
    }

    public void setNameOftemplate(String nameOftemplate) {
        this.nameOftemplate = nameOftemplate;
    }

    public String getPathTemplate() {
        return pathTemplate;
    }

    public void setPathTemplate(String pathTemplate) {
        this.pathTemplate = pathTemplate;
    }

    public HashMap<String, String> getListOfobjectIntemplate() {
        return listOfobjectIntemplate;
    }

    public void setListOfobjectIntemplate(HashMap<String, String> listOfobjectIntemplate) {
        this.listOfobjectIntemplate = listOfobjectIntemplate;
    }

    public int getCheksum() {
        return cheksum;
    }

    public void setCheksum(int cheksum) {
        this.cheksum = cheksum;
    }

    public ContentsData getmDataContentsToPrint() {
        return mDataContentsToPrint;
    }

    public void setmDataContentsToPrint(ContentsData mDataContentsToPrint) {
        this.mDataContentsToPrint = mDataContentsToPrint;
    }

    public String getPaperFormat() {
        return paperFormat;
    }

    public void setPaperFormat(String paperFormat) {
        this.paperFormat = paperFormat;
    }

    public int getNumberOfpaper() {
        return numberOfpaper;
    }

    public void setNumberOfpaper(int numberOfpaper) {
        this.numberOfpaper = numberOfpaper;
    }

    /**
     * Returns the boxed Boolean, which is null only if setDelete was given null.
     */
    public Boolean getDelete() {
        return isDelete;
    }

    public void setDelete(Boolean delete) {
        isDelete = delete;
    }

    public Long getIdTemplate() {
        return idTemplate;
    }

    public void setIdTemplate(Long idTemplate) {
        this.idTemplate = idTemplate;
    }
}
