/*
 * Progress snapshot: the current stage plus a current/total pair, both 0 until set.
 */
package com.telnovan.diebetes;

public class Status {
    private DiebetesPlusStatus diebetesPlusStatus;
    private int current =0;
    private int total =0;

    public Status(){
    }

    public Status(DiebetesPlusStatus diebetesPlusStatus) {
        this.diebetesPlusStatus = diebetesPlusStatus;
    }

    public int getCurrent() {
        return current;
    }

    public DiebetesPlusStatus getDiebetesPlusStatus() {
        return diebetesPlusStatus;
    }

    public int getTotal() {
        return total;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setDiebetesPlusStatus(DiebetesPlusStatus diebetesPlusStatus) {
        this.diebetesPlusStatus = diebetesPlusStatus;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Formats as, for example, "DiebetesPlusStatus:DONE, current:3, total:10". The stage must be
     * non-null, so a Status from the no-arg constructor throws NullPointerException here until
     * setDiebetesPlusStatus is called.
     */
    @Override
    public String toString() {
        return String.format("DiebetesPlusStatus:%s, current:%d, total:%d",
                diebetesPlusStatus.toString(),
                current,
                total);
    }
}
