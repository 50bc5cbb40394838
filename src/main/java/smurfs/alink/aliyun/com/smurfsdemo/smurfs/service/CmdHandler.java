/*
 * Holds the OperateScene passed to its constructor, and offers process, execute and cached methods
 * that each take a CmdModel.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.service;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.CmdModel;

@SuppressWarnings("unused")
public class CmdHandler {

    public CmdHandler(OperateScene scene){
        this.scene = scene;
    }
    private OperateScene scene;


    public void process(CmdModel cmdModel){

    }

    public void execute(CmdModel cmdModel){

    }

    public void cached(CmdModel cmdModel){

    }
}
