/*
 * Holds the outcome of processing one SQL statement: its rebuilt text, parameter count, unload
 * flag, procedure name, return-parameter flag and parameter infos. All are set once through the
 * constructor and read back through getters.
 */
package com.amazon.antlr4.sql.escaper;

import java.util.List;

public class ProcessedStatement {
	/**
	 * The builder passed in is kept by reference, not copied, so getStatementText shows any later
	 * changes made to it.
	 */
	protected StringBuilder m_sbuilder = null;

	protected int m_paramCount = 0;

	protected boolean m_isUnload = false;

	protected boolean m_hasReturnParameter = false;

	protected List<AbstractStoredProcedureHelper.ParamInfo> m_paramsInfo = null;

	protected String m_procedureName = null;

	public ProcessedStatement(StringBuilder sb, int paramCount, boolean isUnload, String procName,
			boolean hasReturnParameter, List<AbstractStoredProcedureHelper.ParamInfo> paramsInfo) {
		this.m_sbuilder = sb;
		this.m_paramCount = paramCount;
		this.m_isUnload = isUnload;
		this.m_hasReturnParameter = hasReturnParameter;
		this.m_paramsInfo = paramsInfo;
		this.m_procedureName = procName;
	}

	public boolean getIsUnload() {
		return this.m_isUnload;
	}

	public int getParamCount() {
		return this.m_paramCount;
	}

	public List<AbstractStoredProcedureHelper.ParamInfo> getParamInfos() {
		return this.m_paramsInfo;
	}

	public String getProcedureName() {
		return this.m_procedureName;
	}

	/**
	 * Returns null when the statement was constructed with a null builder.
	 */
	public String getStatementText() {
		if (null != this.m_sbuilder) {
			return this.m_sbuilder.toString();
		}
		return null;
	}

	public boolean hasReturnParameter() {
		return this.m_hasReturnParameter;
	}

	public void printStatement() {
		if (null != this.m_sbuilder) {
			System.out.println(this.m_sbuilder.toString());
		}
	}
}
