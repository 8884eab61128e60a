package com.seltaren.eezytrace.workflow.record.action;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.beans.todo.TodoClose;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.workflow.AbstractRecordNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

public class TodoActionNode extends AbstractRecordNode {

	@Override
	protected void init(ExecutionContext executionContext) {
		// Nothing to do		
	}

	@Override
	protected void execute(ExecutionContext executionContext) throws PlatformException {
		RecordViewBean recordViewBean = executionContext.getRecordViewBean();
		
		//Start by check is the record is finished. Cannot continue if it's the case.
		if(!recordViewBean.isFinished()){
			Record record = recordViewBean.create();
			new TodoClose(record.getTypeRecord(), record, SessionApplication.getInstance().getSection()).closeTodoEvent();
		}
		// Reached on both branches, so a finished record still moves the workflow on.
		leave(executionContext);
	}
}
