/*
 * Serializable record of one read's outcome, filled through setters. It holds the stage, result
 * list, exception, serial number, a counter pair, and finished and error flags. Both flags start
 * false, and the other fields start null or 0 until set.
 */
package com.telnovan.diebetes;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 血糖仪读取的结果
 */
public class DiebetesServiceReadResult implements Serializable {
    /**
     * 当前status
     */
    private DiebetesPlusStatus status;
    /**
     * 结果json
     */
    private List resultJson;
    /**
     * 血糖仪异常
     */
    private DiebetesPlusException diebetesPlusException;
    /**
     * 读操作流水号
     */
    private AtomicInteger readingNum;
    /**
     * Plain int count, independent of the AtomicInteger held in readingNum.
     */
    private int countNum;
    /**
     * 血糖仪sn
     */
    private String diemetesDeviceSn;
    /**
     * 是否结束
     */
    private boolean finished=false;
    /**
     * 是否出错
     */
    private boolean  error =false;

    public int getCountNum()
    {
        return countNum;
    }

    public DiebetesPlusException getDiebetesPlusException()
    {
        return diebetesPlusException;
    }

    public String getDiemetesDeviceSn()
    {
        return diemetesDeviceSn;
    }

    /**
     * Returns the stored AtomicInteger itself, so increments made by whoever else holds it show
     * here.
     */
    public AtomicInteger getReadingNum()
    {
        return readingNum;
    }

    /**
     * Returns the list reference given to setResultJson, not a copy.
     */
    public List getResultJson()
    {
        return resultJson;
    }

    public DiebetesPlusStatus getStatus()
    {
        return status;
    }

    /**
     * Changes only through setError; storing an exception does not turn it on.
     */
    public boolean isError()
    {
        return error;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void setCountNum(int countNum)
    {
        this.countNum = countNum;
    }

    public void setDiebetesPlusException(DiebetesPlusException diebetesPlusException)
    {
        this.diebetesPlusException = diebetesPlusException;
    }

    public void setDiemetesDeviceSn(String diemetesDeviceSn)
    {
        this.diemetesDeviceSn = diemetesDeviceSn;
    }

    public void setError(boolean error)
    {
        this.error = error;
    }

    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    public void setReadingNum(AtomicInteger readingNum)
    {
        this.readingNum = readingNum;
    }

    public void setResultJson(List resultJson)
    {
        this.resultJson = resultJson;
    }

    public void setStatus(DiebetesPlusStatus status)
    {
        this.status = status;
    }
}
