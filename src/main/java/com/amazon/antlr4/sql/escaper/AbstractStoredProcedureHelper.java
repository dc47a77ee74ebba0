package com.amazon.antlr4.sql.escaper;

import java.util.List;

public abstract class AbstractStoredProcedureHelper
{
    /*
       Value for the first input param or output param to indicate that either type hasn't been found.
     */
    private static final int NoOutput = -1;
    /**
     * Parameter mode codes are compared against ParamInfo.m_paramMode; RETURN marks a leading
     * return argument.
     */
    private static final int IN = 1;
    private static final int OUTPUT = 4;
    private static final int INPUT_OUTPUT = 2;
    private static final int RETURN = 5;
    /*
    Name of the stored procedure that is being called.
     */
    protected String m_procedureName = null;
    /*
      Holds true if the stored procedure returns a return code that is exposed.
     */
    protected boolean m_hasReturnParameter = false;
    /*
      Index in the list of parameters for the first input param.
    */
    protected int m_firstInputParameter = NoOutput;
    /*
      Index in the list of parameters for the first output or input-output param.
    */
    protected int m_firstOutputParameter = NoOutput;
    /*
    List of parameters information for the given stored procedure.
    Each parameter has its info held in a nested class in this class.
     */
    protected List<ParamInfo> m_paramsInfo = null;
    /*
     Whether the call is made to a function.
     */
    protected boolean m_isFunction = false;
    /*
      Count of the output parameters on this stored procedure.
    */
    protected int m_outputParamCount = 0;


    public abstract void getArgInfoForStoredProcedure(String callProcedureName, String fullyQualifiedName) throws Exception;

    /*
         Call to get parameter info for the parameter at the specified index.
      */
    public ParamInfo  getArg(int index)
    {
        ParamInfo argInfo = null;
        // Returns null when the list is unset or the index is past its end; a negative index is
        // not caught here and fails in List.get.
        if (null != m_paramsInfo && index < m_paramsInfo.size())
        {
            argInfo = m_paramsInfo.get(index);
        }
        return argInfo;
    }

    /**
     * Resets information in all instance variables.
     */
    protected void resetInfos()
    {
        m_procedureName = null;
        m_hasReturnParameter = false;
        m_paramsInfo = null;
        m_firstInputParameter = NoOutput;
        m_firstOutputParameter = NoOutput;
        m_isFunction = false;
        m_outputParamCount = 0;
    }

    /**
     * This method removes the parameter info that is at the specified index
     * @param index Index of the parameter to remove.
     */
    protected void removeParamWithValue(int index)
    {
        if (null != m_paramsInfo)
        {
            // The removed entry's literal is written in its place, so a marker after it is no
            // longer the first argument written and keeps the comma before it.
            if (index <= m_firstInputParameter)
            {
                m_firstInputParameter = NoOutput;
            }
            // Removing an entry before the first output parameter shifts that output one place
            // left, so the stored index is lowered to keep pointing at it; no output was removed,
            // so the output count stays.
            if (index < m_firstOutputParameter)
            {
                m_firstOutputParameter--;
            }
            else if (index == m_firstOutputParameter)
            {
                // The removed entry is the first output, so the search for the next OUTPUT or
                // INPUT_OUTPUT entry starts after it; that entry moves one place left once the
                // removed one is dropped.
                boolean isFound = false;
                for (int newIndex = index + 1; newIndex < m_paramsInfo.size() && !isFound; newIndex++)
                {
                    if (m_paramsInfo.get(newIndex).m_paramMode == OUTPUT
                            || m_paramsInfo.get(newIndex).m_paramMode == INPUT_OUTPUT)
                    {
                        m_firstOutputParameter = newIndex - 1;
                        isFound = true;
                        m_outputParamCount--;
                    }
                }
                // No later output entry exists, so the first output index falls back to -1, the
                // same value as NoOutput.
                if(!isFound)
                {
                    m_firstOutputParameter = NoOutput;
                    m_outputParamCount--;
                }
            }
            // The list is changed only after the index bookkeeping above, which reads entries at
            // their positions before the removal.
            m_paramsInfo.remove(index);
        }
    }

    /**
     * This method drops or turns a leading return argument into an output argument, or moves the
     * first output argument to be the first element in the list when a return parameter is expected.
     */
    protected void finalizeParamsList()
    {
        if (null != m_paramsInfo) {
            // A leading RETURN entry is dropped when no return code is exposed, and is otherwise
            // kept in place and reported as an OUTPUT parameter.
            if (null != m_paramsInfo && 0 < m_paramsInfo.size() && m_paramsInfo.get(0).getParamMode() == RETURN) {
                if (!m_hasReturnParameter) {
                    m_paramsInfo.remove(0);
                    m_outputParamCount--;
                }
                else
                {
                    m_paramsInfo.get(0).m_paramMode = OUTPUT;
                }
            }
            else if (m_hasReturnParameter && NoOutput != m_firstOutputParameter)
            {
                /* This handles case of procedure with OUT param and a return argument. */
                ParamInfo item = m_paramsInfo.remove(m_firstOutputParameter);
                // Moving the first output entry to index 0 leaves m_firstOutputParameter
                // unchanged, so that index no longer names the moved entry.
                m_paramsInfo.add(0, item);
            }
        }
    }

    /*
   Class used to store parameter info.
    */
    public class ParamInfo
    {
        /**
         * Name of parameter.
         */
        protected String m_paramName = "";
        /**
         * The parameter mode (in, out, inout or return)
         */
        protected Integer m_paramMode = 0;
        /**
         * OID of the parameter type
         */
        protected Integer m_paramTypeOID = null;

        public ParamInfo()
        {}

        public ParamInfo(Integer paramMode, String paramName, int paramTypeOID)
        {
            m_paramMode = paramMode;
            m_paramName = paramName;
            m_paramTypeOID = paramTypeOID;
        }

        public String getParamName()
        {
            return m_paramName;
        }

        public Integer getParamMode()
        {
            return m_paramMode;
        }

        public Integer getParamTypeOID()
        {
            return m_paramTypeOID;
        }

    }
}
