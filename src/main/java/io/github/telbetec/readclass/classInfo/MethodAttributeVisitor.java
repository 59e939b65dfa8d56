/*
 * Turns ASM visit events for one method into a Java-like stub line, which getInfoValue returns.
 * The constructor parses the generic signature, or the descriptor if there is none, with the
 * owning class visitor as the type-name converter. The visit calls then collect method
 * annotations, an annotation default, per-parameter annotations and parameter names. visitEnd
 * joins all of this into methodString, so getInfoValue returns null until visitEnd has run.
 * compareTo gives the order in which the stubs of one class are listed.
 */
package io.github.telbetec.readclass.classInfo;

import android.util.SparseArray;

import io.github.telbetec.readclass.classInfo.attribute.BaseAttribute;
import io.github.telbetec.readclass.classInfo.signature.SignatureResolve;
import io.github.telbetec.readclass.classInfo.util.AccessFlags;
import io.github.telbetec.readclass.classInfo.util.MethodUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import telbetec.org.objectweb.asm.AnnotationVisitor;
import telbetec.org.objectweb.asm.Label;
import telbetec.org.objectweb.asm.MethodVisitor;
import telbetec.org.objectweb.asm.Opcodes;
import telbetec.org.objectweb.asm.signature.SignatureReader;

public class MethodAttributeVisitor
extends MethodVisitor
implements BaseAttribute, Comparable<MethodAttributeVisitor> {

    /**
     * Created on the first visitAnnotation call, and emptied and set to null once
     * printMethodAnnotations has written it.
     */
    private List<AnnotationAttributeVisitor> methodAnnotationAttribute;
    /**
     * Set only when the method carries an annotation default value; visitEnd then prints "()
     * default value;" in place of a parameter list and body.
     */
    private AnnotationAttributeVisitor methodAnnotationDefault;

    /**
     * Keyed by the parameter index the class file reports, not by the printed position.
     */
    private SparseArray<List<AnnotationAttributeVisitor>> parameterAnnotationAttributes;
    private List<String> parameterNames;
    /**
     * Becomes true on the first visitParameter call; after that, visitLocalVariable stops adding
     * names.
     */
    private boolean isHasParameter = false;

    private final boolean isDefaultMethod;
    private final boolean isHideCurrentMethod;

    private final String[] exceptions;
    private final String methodName;
    private final String descriptor;
    private final String signature;
    private final boolean isConstructionMethod;

    /**
     * Stays null until visitEnd builds it.
     */
    private String methodString;

    /**
     * True only for a constructor of a non-static inner class whose first parameter is the outer
     * class; that parameter is then left out of the printed list.
     */
    private final boolean isHideFirstParam;
    private final ClassAttributeVisitor classAttributeVisitor;

    /**
     * Kept so that visitEnd can replay the same signature into a second resolver.
     */
    final SignatureReader signatureReader;
    final SignatureResolve signatureResolve;
    private final AccessFlags accessFlags;
    private int access;

    /**
     * For "<init>" the printed name becomes the simple class name. A generic signature replaces
     * the descriptor for parsing, but the descriptor field keeps the raw descriptor, which
     * compareTo uses.
     */
    public MethodAttributeVisitor(ClassAttributeVisitor classAttributeVisitor, AccessFlags accessFlags, String methodName, String descriptor, String signature, String[] exceptions) {
        super(Opcodes.ASM8);
        this.classAttributeVisitor = classAttributeVisitor;
        access = accessFlags.getFlags();
        this.accessFlags = accessFlags;
        this.isConstructionMethod = "<init>".equals(methodName);
        if (isConstructionMethod) {
            methodName = classAttributeVisitor.getSimpleClassName();
        }
        this.methodName = methodName;
        this.descriptor = descriptor;
        this.signature = signature;
        this.exceptions = exceptions;
        // default方法判断
        // 接口中的static方法或非abstract方法
        boolean isDefaultMethod = classAttributeVisitor.getClassType().isInterface() &&(
        accessFlags.isStatic() || !accessFlags.isAbstract());
        // Only methods treated as default ask DefaultMethodAllowedList whether they are hidden;
        // every other method is always shown.
        if (isDefaultMethod) {
            this.isDefaultMethod = true;
            this.isHideCurrentMethod = DefaultMethodAllowedList.getDisableDefaultMethod();
        } else {
            this.isDefaultMethod = false;
            this.isHideCurrentMethod = false;
        }

        if (signature != null) {
            descriptor = signature;
        }
        // For a constructor of a non-static inner class, a leading parameter of the outer class's
        // type is dropped when the parameter list is printed.
        this.isHideFirstParam = isConstructionMethod && classAttributeVisitor.isInner() && !classAttributeVisitor.accessFlags.isStatic()
        && checkFirstParameterType(descriptor);
        // Parsing runs at construction, so getDeclaration and getReturnType are ready before
        // visitEnd.
        this.signatureReader = new SignatureReader(descriptor);
        this.signatureResolve = new SignatureResolve(access);
        this.signatureResolve.setConvert(classAttributeVisitor);
        signatureReader.accept(signatureResolve);
    }

    @Override
    public AnnotationVisitor visitAnnotationDefault() {
        methodAnnotationDefault = new AnnotationAttributeVisitor(classAttributeVisitor, null, null);
        return methodAnnotationDefault;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
    if(methodAnnotationAttribute == null){
    methodAnnotationAttribute = new ArrayList<>();
}
    // Every call adds a new entry, so two annotations of the same type are both kept and printed
    // in visit order.
    AnnotationAttributeVisitor methodAnnotationAttribute = new AnnotationAttributeVisitor(classAttributeVisitor, descriptor);
    this.methodAnnotationAttribute.add(methodAnnotationAttribute);
    return methodAnnotationAttribute;
}


    @Override
    public AnnotationVisitor visitParameterAnnotation(int parameter, String descriptor, boolean visible) {

    AnnotationAttributeVisitor parameterAnnotationAttributeVisitor = new AnnotationAttributeVisitor(classAttributeVisitor, descriptor);
    if(parameterAnnotationAttributes == null){
    parameterAnnotationAttributes = new SparseArray<>();
}
    // Keyed by the parameter index; each index keeps all of its annotations in visit order.
    List<AnnotationAttributeVisitor> annotations = parameterAnnotationAttributes.get(parameter);
    if (annotations == null) {
        annotations = new ArrayList<>();
        parameterAnnotationAttributes.put(parameter, annotations);
    }
    annotations.add(parameterAnnotationAttributeVisitor);

    return parameterAnnotationAttributeVisitor;
}

    @Override
    public void visitParameter(String name, int access) {
        if(parameterNames == null){
        // The flag is set before anything is stored, so even a nameless first entry blocks names
        // taken from local variables.
        isHasParameter = true;
        parameterNames = new ArrayList<>();
    }
        // An entry without a name keeps its place, so the later names stay at their index.
        if (name == null) {
            parameterNames.add(null);
            return;
        }

        // 处理 <...> 形式的名称
        if (name.charAt(0) == '<') {
            // A name starting with '<' loses that first character and any "-?>" run; then dashes
            // become underscores, so "<a-b" becomes "a_b".
            name = name.substring(1, name.length()).replace("-?>", "");
        }
        // 最终命名规范化：将所有 - 替换为 _
        name = name.replace('-', '_');
        // A repeated name is dropped, so every later name moves down one index.
        if(!parameterNames.contains(name)){
            parameterNames.add(name);
        }
    }

    @Override
    public void visitLocalVariable(String name, String descriptor, String signature, Label start, Label end, int index) {
        // 只有非静态方法有 this
        if ("this".equals(name)) return;

        // 已通过 visitParameter 获取到参数名时，不采信局部变量中的名字
        if (isHasParameter){
            return;
        }
        // Locals are appended in visit order: the n-th distinct local name other than this becomes
        // the n-th parameter's name, and extra locals are stored but only read by index.
        if(parameterNames == null){
        parameterNames = new ArrayList<>();
    }
        // 处理 <...> 形式的名称
        if (name.charAt(0) == '<') {
            name = name.substring(1, name.length()).replace("-?>", "");
        }
        // 最终命名规范化：将所有 - 替换为 _
        name = name.replace('-', '_');
        if(!parameterNames.contains(name)){
            parameterNames.add(name);
        }
    }

    @Override
    public void visitEnd() {
    // Builds the stub in a fixed order: annotations, then the hide prefix or default marker,
    // modifiers, type parameters, return type, name, and either the default value or the
    // parameters, throws clause and empty body.
    StringBuilder methodBuilder = new StringBuilder();

    // 打印方法注解
    printMethodAnnotations(methodBuilder);

        if (isHideCurrentMethod) {
            // A hidden method gets a leading // so that its line is commented out;
            // printMethodAnnotations has already skipped its annotations.
            methodBuilder.append("//");
        }

        // Only a shown default method gets here: a static one gets the @static marker, any other
        // the default marker, and the next line starts at the class indent.
        if (!isHideCurrentMethod && isDefaultMethod) {
            if (accessFlags.isStatic()) {
                methodBuilder.append("/* @static */\n");
            } else if (!accessFlags.isAbstract()) {
                methodBuilder.append("/* default */\n");
            }

            methodBuilder.append(classAttributeVisitor.currentIndent);

        // A second resolver, without the converter set, reads the same signature to build the
        // summary that is registered under the class signature summary followed by '.'.
        SignatureResolve signatureResolve = new SignatureResolve(access);
        signatureReader.accept(signatureResolve);

        String disableClassName = classAttributeVisitor.getAttribute().getClassSignatureSummary() + ".";

        String signatureSummary = MethodUtil.getMethodSignatureSummary(methodName, signatureResolve);

    DefaultMethodAllowedList.addDefaultMethod(disableClassName + signatureSummary);
}

    // 访问权限
    String accessModiferStr = AccessFlags.toModifiersString(accessFlags.getMethodModifiers());
    methodBuilder.append(accessModiferStr);

    // 构造带有泛型的方法定义
    String methodDeclaration = signatureResolve.getDeclaration();
    // Any text before the declaration's '(' is printed ahead of the return type; a declaration
    // that starts with '(' or has no '(' adds nothing here.
    if (!methodDeclaration.startsWith("(") && methodDeclaration.contains("(")) {
    methodBuilder.append(methodDeclaration.substring(0, methodDeclaration.indexOf('(')));
    methodBuilder.append(" ");
}
    // Constructors print no return type, only the class name.
    if (!isConstructionMethod) {
    methodBuilder.append(signatureResolve.getReturnType());
    methodBuilder.append(" ");
}
    methodBuilder.append(methodName);
    // append 参数列表
    if (methodAnnotationDefault != null) {
    methodBuilder.append("() default ");
    methodBuilder.append(methodAnnotationDefault.getInfoValue());
    methodBuilder.append(";\n");
} else {
    insertParameterList(methodBuilder, methodDeclaration);

    if (exceptions != null && exceptions.length > 0) {
    methodBuilder.append(" throws ");
    for (String exception : exceptions) {
    methodBuilder.append(classAttributeVisitor.convert(exception));
    methodBuilder.append(", ");
}
    // Cuts the ", " after the last exception, so two exceptions A and B print as "A, B".
    methodBuilder.setLength(methodBuilder.length() - 2);
}
    methodBuilder.append(" {}\n");
}
    methodString = methodBuilder.toString();
}

    private void writeMethodSignature(StringBuilder methodBuilder) {
        methodBuilder.append("//signature: ");
        methodBuilder.append(signature);
        methodBuilder.append("\n");
        methodBuilder.append(classAttributeVisitor.currentIndent);
    }

    private void printMethodAnnotations(StringBuilder methodBuilder) {
        // Hidden methods print no annotations; the list is dropped after printing, so a second
        // call prints nothing.
        if (isHideCurrentMethod || methodAnnotationAttribute == null) return;

        int size = methodAnnotationAttribute.size();
        for (int i = 0; i < size; i++) {
            AnnotationAttributeVisitor attributeVisitor = methodAnnotationAttribute.get(i);
            String methodAnnotationStr = attributeVisitor.getInfoValue();

            if (isHideCurrentMethod) {
                methodBuilder.append("//");
            }
            methodBuilder.append(methodAnnotationStr);
            methodBuilder.append('\n');
            methodBuilder.append(classAttributeVisitor.currentIndent);
        }
        methodAnnotationAttribute.clear();
        methodAnnotationAttribute = null;
    }

/***
 * 参数列表
 * @param methodBuilder
 * @param methodDeclaration
 */
private void insertParameterList(StringBuilder methodBuilder,String methodDeclaration) {

        // Only the first '(' and the first ')' are used; if '(' is missing or comes after ')', an
        // empty list is printed.
        int leftBracketIndex = methodDeclaration.indexOf('(');
        int rightBracketIndex = methodDeclaration.indexOf(')');

        if (leftBracketIndex < 0 || leftBracketIndex > rightBracketIndex) {
            methodBuilder.append("()");
            return;
        }

        // 使用工具类抽离复杂的参数解析逻辑
        List<String> params = MethodUtil.getTypesFromDeclaration(methodDeclaration, leftBracketIndex, rightBracketIndex + 1);
        // Once the outer-class parameter is removed, params counts from zero over the printed
        // parameters only.
        if (!params.isEmpty() && isHideFirstParam) {
            params.remove(0);
        }

        methodBuilder.append('(');
        int size = params.size();
        for (int i = 0; i < size; i++) {
            String paramType = params.get(i);

            if (i > 0) {
                methodBuilder.append(", ");
            }

            // 渲染注解
            if (parameterAnnotationAttributes != null) {
                // Parameter annotations are looked up by printed position i, without the shift
                // used for names.
                List<AnnotationAttributeVisitor> pavs = parameterAnnotationAttributes.get(i);
                if (pavs != null) {
                    for (AnnotationAttributeVisitor pav : pavs) {
                        methodBuilder.append(pav.getInfoValue()).append(" ");
                    }
                }
            }

            // 参数类型与参数名; recorded names still hold the hidden first parameter's name
            methodBuilder.append(paramType)
                    .append(' ')
                    .append(getParameterName(paramType, isHideFirstParam ? i + 1 : i));
        }
        methodBuilder.append(')');
    }

    /**
     * Compares the first parameter's class name with the outer class name; "(Lcom/x/Outer;I)V" is
     * cut to "Lcom/x/Outer" at ';' and then to "com/x/Outer". An empty parameter list always gives
     * false.
     */
    private boolean checkFirstParameterType(String descriptor) {

        if (descriptor.startsWith("()")) {
            return false;
        }

        if (descriptor.startsWith("(")) {
            descriptor = descriptor.substring(1);
        }


        String[] seps = new String[]{"<", ";"};

        for (String sep : seps) {

            int index = descriptor.indexOf(sep);
            // Requiring index > 0 keeps a separator at position 0 from emptying the string.
            if (index > 0) {
                descriptor = descriptor.substring(0, index);
            }
        }

        if (descriptor.startsWith("L")) {

            descriptor = descriptor.substring(1);
        }

        return classAttributeVisitor.isInner()
        && Objects.equals(descriptor, classAttributeVisitor.getExternal().getFullClassName());
    }

    @Override
    public String getInfoValue() {
        // Null before visitEnd has run.
        return methodString;
    }

    /**
     * 处理 Varargs 标记
     * 如果 Access Flag 显示是 Varargs，则将数组最后一个 [] 替换为 ...
     */
    private void handleVarargs(List<String> params) {
        if (accessFlags.isVarargs() && !params.isEmpty()) {
            int lastIndex = params.size() - 1;
            String lastParam = params.remove(lastIndex);
            // 只有当它本来是数组时才替换
            if (lastParam.endsWith("[]")) {
                StringBuilder sb = new StringBuilder(lastParam);
                sb.setLength(sb.length() - 2);
                sb.append("...");
                lastParam = sb.toString();
            }
            params.add(lastParam);
        }
    }

    /**
     * Created on the first parameter that needs an inferred name and shared across this method's
     * parameters for MethodUtil to use.
     */
    private Map<String, Integer> paramNameCache;

    /**
     * A non-null recorded name at the index is used as is; a missing or null entry falls back to a
     * name inferred from the type.
     */
    private String getParameterName(String type, int index) {
        // 优先从通过 visitParameter 或 visitLocalVariable 获取到的名字中读取
        if (parameterNames != null && index < parameterNames.size()) {
            String actualName = parameterNames.get(index);
            // 名称非空时直接使用
            if (actualName != null) {
                return actualName;
            }
        }

        // 如果没有真实命名，则使用基于类型的虚拟命名作为兜底兼容
        if (paramNameCache == null) {
            paramNameCache = new HashMap<>();
        }
        return MethodUtil.inferParamNameFromClass(paramNameCache, type);
    }

    @Override
    public int compareTo(MethodAttributeVisitor o) {
        if (methodName == null) {
            return 0;
        }

        if (isConstructionMethod && !o.isConstructionMethod) {
            return -1;
        }

        if (!isConstructionMethod && o.isConstructionMethod) {
            return 1;
        }

        if (isHideCurrentMethod && !o.isHideCurrentMethod) {
            return 1;
        }
        if (!isHideCurrentMethod && o.isHideCurrentMethod) {
            return -1;
        }

        if (methodName.equals(o.methodName)) {
            return descriptor.compareToIgnoreCase(o.descriptor);
        }
        return methodName.compareToIgnoreCase(o.methodName);
    }
}
