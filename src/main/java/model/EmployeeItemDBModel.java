/*
 * One row of an employee list that mixes two kinds of entry, employee items and section headers,
 * told apart by type (ITEM 0, SECTION 1). Header rows are built from a type and a caption.
 * Employee rows carry IDs, department text and the login name, and leave type at its default 0,
 * which equals ITEM. checked records selection, and sectionPosition and listPosition let a list
 * jump between headers and their items. The class is Serializable with a fixed serialVersionUID.
 */
package model;

import java.io.Serializable;

public class EmployeeItemDBModel extends DbModel implements Serializable {
    /**
     * 员工 项
     */
    public static final int ITEM = 0;
    /**
     * 员工 标
     */
    public static final int SECTION = 1;
    private static final long serialVersionUID = 1L;

    // region Item属性 显示在界面上的

    /**
     * 类型 ITEM or SECTION
     */
    public int type;
    /**
     * 员工ID
     */
    public String EmplID;
    /**
     * 员工名称
     */
    public String Name;
    /**
     * 部门ID
     */
    public String DeptID;
    /**
     * 部门与职位
     */
    public String DeptAndPosStr;
    /**
     * 部门与职位对应的真实名称
     */
    public String DeptName;

    // endregion

    /**
     * 员工登录名
     */
    public String LoginName;
    /**
     * 是否选中状态
     */
    public boolean checked = false;
    // region ListView属性 用于快速定位ListView位置

    /**
     * 当前 section 标 位置(定位)
     */
    public int sectionPosition;
    /**
     * 当前 section 项 位置(定位)
     */
    public int listPosition;
    // endregion

    public EmployeeItemDBModel() {
    }

    /**
     * The caption goes into Name, so a header's text and an employee's name share one field.
     */
    public EmployeeItemDBModel(int type, String text) {
        this.type = type;
        this.Name = text;
    }

    /**
     * type is not set here and stays 0, i.e. ITEM. Note the parameter order: DeptName comes before
     * DeptAndPosStr.
     */
    public EmployeeItemDBModel(String ID, String Name, String DeptID, String DeptName, String DeptAndPosStr, String loginName) {
        this.EmplID = ID;
        this.Name = Name;
        this.DeptID = DeptID;
        this.LoginName = loginName;
        this.DeptAndPosStr = DeptAndPosStr;
        this.DeptName = DeptName;
    }

    @Override
    public String toString() {
        return "EmployeeItemDBModel{" +
                "type=" + type +
                ", EmplID='" + EmplID + '\'' +
                ", Name='" + Name + '\'' +
                ", DeptID='" + DeptID + '\'' +
                ", DeptAndPosStr='" + DeptAndPosStr + '\'' +
                ", DeptName='" + DeptName + '\'' +
                ", LoginName='" + LoginName + '\'' +
                ", checked=" + checked +
                ", sectionPosition=" + sectionPosition +
                ", listPosition=" + listPosition +
                '}';
    }
}
