/*
 * Adds editing on top of the entity query crud. add and duplicate set new$ to true and show sets
 * it to false, and save reads that flag to choose insert or update. save runs in a fixed order:
 * merge posted fields, required-field check, check(), beforeSave, validator, beforeInsert or
 * beforeUpdate, then the write, afterInsert or afterUpdate, afterSave, afterChange and log.
 * Deletion either writes a delete tag or removes the row, and the delete tag also filters the list
 * condition. sort hands the existing order values out again in the order of the given keys, and
 * imp builds one new initialized entity per imported row through a lazily created importer.
 */
package com.jalderia.platform.commons.crud;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.log.LogAction;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.PageConfig;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.commons.util.language.Language;
import net.cyan.commons.validate.ValidateException;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.crud.CrudConfig;
import net.cyan.crud.CrudException;
import net.cyan.crud.CrudUtils;
import net.cyan.crud.DeletableCrud;
import net.cyan.crud.importers.CrudEntityImportor;
import net.cyan.crud.view.components.CData;
import net.cyan.crud.view.components.Component;

/**
 * 可以新增、修改、复制、删除、排序和导入的实体crud
 */
@Service
public abstract class BaseNormalCrud<E, K> extends BaseQueryCrud<E, K> implements DeletableCrud<E, K>
{
    /**
     * Set true by add and duplicate and false by show. save can also switch it to true when the
     * edited record's key finds no stored row.
     */
    private boolean new$;

    /**
     * Created once by getImportor; after the first call, later calls reuse it without running
     * initImportor again.
     */
    private CrudEntityImportor<E, K> importor;

    /**
     * 当前编辑的记录是否为新记录
     */
    public boolean isNew$()
    {
        return new$;
    }

    public void setNew$(boolean new$)
    {
        this.new$ = new$;
    }

    /**
     * 新建一个空实体
     */
    protected E newEntity() throws Exception
    {
        // Requires the entity type to have a no-argument constructor reachable by reflection;
        // otherwise the reflective call throws.
        return getEntityType().getDeclaredConstructor().newInstance();
    }

    /**
     * 初始化新记录，排序字段的值放在最后
     */
    public void initEntity(E entity) throws Exception
    {
        String orderField = getOrderField();
        // Fills the order field only when the entity has that property and it is still null. A
        // value already present, such as one copied by clone, is kept. For example, if the current
        // maximum is 5, getOrderValue(true) gives 6.
        if (orderField != null && BeanUtils.getProperty(entity.getClass(), orderField) != null
                && BeanUtils.getValue(entity, orderField) == null)
        {
            BeanUtils.setValue(entity, orderField, getOrderValue(true));
        }
    }

    /**
     * 打开新增页面
     */
    public String add(String forward) throws Exception
    {
        setAction("add");
        if (forward != null)
            setForward(forward);

        // The new entity is initialized before it is stored and before new$ is set, so the edit
        // page opens with the defaults already filled in.
        E entity = newEntity();
        initEntity(entity);
        setEntity(entity);
        setNew$(true);

        return SystemCrudUtils.editForward(getForward(), this);
    }

    /**
     * 以一条记录为模板新增
     */
    public String duplicate(K key, String forward) throws Exception
    {
        setAction("duplicate");
        if (forward != null)
            setForward(forward);

        E source = getEntity(key);
        if (source == null)
            throw new CrudException("record not found:" + key);

        // The page edits a copy, so the loaded source record is left unchanged; clone clears the
        // copy's key so that save inserts it.
        setEntity(clone(source));
        setNew$(true);

        return SystemCrudUtils.editForward(getForward(), this);
    }

    @Override
    public String show(K key, String forward) throws Exception
    {
        // A record opened by show exists already, so a later save updates it unless no stored row
        // is found for its key.
        setNew$(false);
        return super.show(key, forward);
    }

    /**
     * 复制一个实体，主键置空，作为新记录
     */
    public E clone(E entity) throws Exception
    {
        E copy = newEntity();
        BeanUtils.copyProperties(entity, copy);
        for (String keyField : CrudConfig.getPersistenceDialect().getKeyFields(getEntityType()))
        {
            // Primitive key fields cannot hold null, so only object-typed key fields are cleared
            // on the copy.
            if (!BeanUtils.getProperty(copy.getClass(), keyField).getType().isPrimitive())
                BeanUtils.setValue(copy, keyField, null);
        }
        // Runs after the properties are copied, so it only fills an order field that the source
        // left null.
        initEntity(copy);
        return copy;
    }

    /**
     * 检查当前记录能否保存，返回错误信息，没有错误时返回null
     */
    public String check() throws Exception
    {
        // A non-empty string returned here stops save with a NoErrorException carrying that text;
        // null or an empty string lets the save go on.
        return null;
    }

    public boolean beforeSave() throws Exception
    {
        return true;
    }

    public boolean beforeInsert() throws Exception
    {
        return true;
    }

    public boolean beforeUpdate() throws Exception
    {
        return true;
    }

    public void afterInsert() throws Exception
    {
    }

    public void afterUpdate() throws Exception
    {
    }

    public void afterSave() throws Exception
    {
    }

    /**
     * 每次保存或删除之后调用
     */
    public void afterChange() throws Exception
    {
    }

    public void insert(E entity) throws Exception
    {
        getCrudDao().add(entity);
    }

    public void update(E entity) throws Exception
    {
        getCrudDao().updateAll(entity);
    }

    /**
     * 保存当前记录，返回记录的主键；before方法返回false时不保存，返回null
     */
    @Transactional
    public K save() throws Exception
    {
        E entity = getEntity();
        if (entity == null)
            throw new CrudException("no record to save");

        //修改时把页面提交的字段合并到已保存的记录上，没有提交的字段保持原值；没有已保存的记录时作为新记录
        if (!isNew$())
        {
            K key = getKey(entity);
            // A record with no key value, or one whose key finds no stored row, is treated as new
            // from here on.
            E stored = key == null ? null : getEntity(key);
            if (stored == null)
            {
                setNew$(true);
                // Without posted fields, the current object itself becomes the new record and
                // receives its defaults here. With posted fields, the block below builds a fresh
                // one instead.
                if (!isPosted())
                    initEntity(entity);
            }
            else if (stored != entity)
            {
                // The loaded instance becomes the current entity, so update writes the stored row
                // with only the posted fields changed.
                CrudUtils.copyPosted(entity, stored, "entity");
                entity = stored;
                setEntity(stored);
            }
        }

        //页面提交的新记录：先新建并初始化（部门、排序、父节点等默认值），再把提交的字段复制上去
        if (isNew$() && isPosted())
        {
            // Defaults such as the order value are set first, and the posted fields then overwrite
            // them, so a value the user posted wins over a default.
            E fresh = newEntity();
            initEntity(fresh);
            CrudUtils.copyPosted(entity, fresh, "entity");
            entity = fresh;
            setEntity(fresh);
        }

        // Runs on the merged entity, before check() and the before hooks, so a missing required
        // field stops the save before any hook runs.
        checkRequired();

        String error = check();
        if (error != null && error.length() > 0)
            throw new NoErrorException(error);

        // A false from beforeSave, beforeInsert or beforeUpdate returns null without writing and
        // without calling any after hook or log.
        if (!beforeSave())
            return null;

        //实体自己的校验规则和字段校验方法（@FieldValidator），在before方法补上值之后；必填由表单自己的检查（checkRequired）负责
        PageConfig.getValidator().validate(entity, "entity", this, false);

        // Captured once so that the same decision chooses both the write method and the log
        // action.
        boolean isNew = isNew$();
        if (isNew)
        {
            if (!beforeInsert())
                return null;
            insert(entity);
            afterInsert();
        }
        else
        {
            if (!beforeUpdate())
                return null;
            update(entity);
            afterUpdate();
        }

        afterSave();
        afterChange();

        if (isLog())
            SystemCrudUtils.saveLog(entity, isNew ? LogAction.add : LogAction.modify, this, null);

        // The key is read from the entity after the write, so the caller receives the saved
        // record's key.
        return getKey(entity);
    }

    /**
     * 当前请求是否向本页面提交了记录的字段（entity.xxx）
     */
    private boolean isPosted()
    {
        RequestContext context = RequestContext.getContext();
        // A request addressed to a different page class does not count as posting this record,
        // even if it carries entity fields.
        if (context == null || context.getRequest() == null
                || context.getPageClass() != BeanUtils.getRealClass(getClass()))
            return false;
        for (String name : context.getParameters().keySet())
        {
            // One parameter with the entity prefix is enough, for example entity.title.
            if (name.startsWith("entity."))
                return true;
        }
        return false;
    }

    /**
     * 编辑视图中的必填字段（视图标为必填，或实体属性有@Require）不能为空
     */
    private void checkRequired() throws Exception
    {
        // The view is created while this crud is registered as the creating crud. The previous
        // value is restored in finally, even when creation fails.
        Object creating = AbstractPageView.setCreatingCrud(this);
        Object view;
        try
        {
            view = createView("add");
        }
        catch (Exception ex)
        {
            // A view that cannot be built falls back to checking only the posted @Require fields.
            view = null;
        }
        finally
        {
            AbstractPageView.setCreatingCrud(creating);
        }
        if (!(view instanceof AbstractPageView))
        {
            checkPostedRequired();
            return;
        }

        for (AbstractPageView.Field field : ((AbstractPageView<?>) view).getFields())
        {
            for (Component component : field.getComponents())
            {
                if (!(component instanceof CData))
                    continue;
                String name = ((CData) component).getField();
                // Normalizes the field path to read from this crud. For example, "code" becomes
                // "entity.code", "entity.code" stays as it is, and "this.remark" becomes "remark",
                // which is read from the crud itself.
                name = name.startsWith("this.") ? name.substring(5) : name.startsWith("entity.") ? name
                        : "entity." + name;
                // @Require is looked up only for a direct entity property such as entity.code. A
                // deeper path such as entity.dept.name gets no property, so it is checked only
                // when the view marks it required.
                PropertyInfo property = name.startsWith("entity.") && name.indexOf('.', 7) < 0
                        ? BeanUtils.getProperty(getEntityType(), name.substring(7)) : null;
                if (!field.isRequired() && (property == null || property.getAnnotation(Require.class) == null))
                    continue;
                Object value;
                try
                {
                    value = BeanUtils.getValue(this, name);
                }
                catch (Exception ex)
                {
                    // A path that cannot be read is skipped rather than reported as empty.
                    continue;
                }
                // Whitespace-only input such as "  " counts as empty.
                if (value == null || "".equals(value.toString().trim()))
                    throw new ValidateException(name, value, field.getLabel() + "不能为空");
            }
        }
    }

    /**
     * 表单不是视图生成的（模板页面）时，提交的字段中有@Require的不能为空
     */
    private void checkPostedRequired() throws Exception
    {
        RequestContext context = RequestContext.getContext();
        // Returns when nothing was posted; after that, context is known to be non-null because
        // isPosted already checked it.
        if (!isPosted())
            return;
        for (String name : context.getParameters().keySet())
        {
            PropertyInfo property = name.startsWith("entity.") && name.indexOf('.', 7) < 0
                    ? BeanUtils.getProperty(getEntityType(), name.substring(7)) : null;
            if (property == null || property.getAnnotation(Require.class) == null)
                continue;
            Object value = BeanUtils.getValue(this, name);
            // The label is looked up through Language using the entity class name plus "." plus
            // the property name, with the property name also passed to getWord.
            if (value == null || "".equals(value.toString().trim()))
                throw new ValidateException(name, value, Language.getLanguage().getWord(
                        BeanUtils.getRealClass(getEntityType()).getName() + "." + property.getName(),
                        property.getName()) + "不能为空");
        }
    }

    /**
     * 有删除标记字段时只查询没有删除标记的记录
     */
    @Override
    public String createCondition() throws Exception
    {
        // The undeleted filter is joined to the base condition; either part may be null.
        return DeptOwnedCrudUtils.and(super.createCondition(), getUndeletedCondition());
    }

    /**
     * 没有删除标记的条件，实体没有删除标记字段时为null
     */
    protected String getUndeletedCondition() throws Exception
    {
        String deleteTagField = getDeleteTagField();
        PropertyInfo property = deleteTagField == null ? null : BeanUtils.getProperty(getEntityType(), deleteTagField);
        if (property == null)
            return null;

        // For example, with a Boolean field deleted and alias doc the condition is "(doc.deleted
        // is null or doc.deleted<>true)". A String field compares with '1' and an Integer field
        // with 1.
        Object tag = deleteTag(property.getType());
        String field = getAlias() + "." + deleteTagField;
        return "(" + field + " is null or " + field + "<>" + (tag instanceof String ? "'" + tag + "'" : tag) + ")";
    }

    /**
     * 删除标记字段，有值时删除只把此字段置为删除标记，而不删除记录
     */
    public String getDeleteTagField()
    {
        return null;
    }

    public boolean beforeDelete(K key) throws Exception
    {
        return true;
    }

    public boolean beforeDeleteAll() throws Exception
    {
        return true;
    }

    /**
     * 删除一条记录
     */
    public boolean delete(K key) throws Exception
    {
        E entity = getEntity(key);
        // A missing record or a veto from beforeDelete returns false, so deleteAll does not count
        // that key.
        if (entity == null || !beforeDelete(key))
            return false;

        String deleteTagField = getDeleteTagField();
        if (deleteTagField != null)
        {
            // A soft delete writes the tag value into the field and saves it with update, leaving
            // the row in place. It matches the tag type used by getUndeletedCondition.
            Class<?> type = BeanUtils.getProperty(entity.getClass(), deleteTagField).getType();
            BeanUtils.setValue(entity, deleteTagField, deleteTag(type));
            getCrudDao().update(entity);
        }
        else
        {
            getCrudDao().delete(entity);
        }

        if (isLog())
            SystemCrudUtils.saveLog(entity, LogAction.delete, this, null);

        return true;
    }

    /**
     * Returns a true or 1 value in the field's own type. Types not listed here, including Integer,
     * get the int 1.
     */
    private static Object deleteTag(Class<?> type)
    {
        if (type == Boolean.class || type == boolean.class)
            return Boolean.TRUE;
        if (type == Byte.class || type == byte.class)
            return (byte) 1;
        if (type == Short.class || type == short.class)
            return (short) 1;
        if (type == Long.class || type == long.class)
            return 1L;
        if (type == String.class)
            return "1";

        return 1;
    }

    /**
     * 删除选中的记录，返回删除的条数
     */
    @Transactional
    public int deleteAll() throws Exception
    {
        // Keys come from the page selection or from removeAll, which sets them first.
        K[] keys = getKeys();
        if (keys == null || !beforeDeleteAll())
            return 0;

        int count = 0;
        for (K key : keys)
        {
            if (delete(key))
                count++;
        }

        // Called once per batch, after all deletions, even when none of the keys was removed.
        afterChange();

        return count;
    }

    public boolean remove(K key) throws Exception
    {
        // Unlike deleteAll, afterChange runs only when the record was actually deleted.
        boolean removed = delete(key);
        if (removed)
            afterChange();
        return removed;
    }

    public int removeAll(K[] keys) throws Exception
    {
        // Null keeps whatever keys were set before, so the previous selection is deleted.
        if (keys != null)
            setKeys(keys);

        return deleteAll();
    }

    /**
     * 排序页面的记录，默认为按排序字段排列的全部记录
     */
    @SuppressWarnings("unchecked")
    protected List<E> getSortList() throws Exception
    {
        String condition = getSortListCondition();
        if (condition != null)
            return getCrudDao().oqlQuery("select " + getAlias() + " " + createFrom() + " where " + condition
                    + " order by " + getOrderField(), toMap());

        return (List<E>) loadAll();
    }

    /**
     * 排序页面的记录的条件，null表示与列表的条件相同
     */
    protected String getSortListCondition() throws Exception
    {
        return null;
    }

    /**
     * 打开排序页面
     */
    public String showSortList(String forward) throws Exception
    {
        setAction("showSortList");
        if (forward != null)
            setForward(forward);

        setList(getSortList());
        // Returns an empty string when no forward is set.
        return getForward() == null ? "" : getForward();
    }

    /**
     * 按主键的顺序重排排序字段
     */
    @Transactional
    public void sort(K[] keys) throws Exception
    {
        if (keys != null)
            setKeys(keys);

        String orderField = getOrderField();
        if (orderField == null || getKeys() == null)
            return;

        List<Object> values = new ArrayList<Object>();
        List<E> entities = new ArrayList<E>();
        // Keys with no stored entity are skipped, so entities and values stay the same length.
        for (K key : getKeys())
        {
            E entity = getEntity(key);
            if (entity != null)
            {
                entities.add(entity);
                values.add(BeanUtils.getValue(entity, orderField));
            }
        }

        //原有的排序值从小到大重新分给新的顺序
        values.sort((a, b) -> a == null ? (b == null ? 0 : -1) : b == null ? 1 : compare(a, b));
        for (int i = 0; i < entities.size(); i++)
        {
            Object value = values.get(i);
            // A record without an order value is given a value past the current maximum, offset by
            // its position.
            if (value == null)
                value = getOrderValue(true) + i;
            BeanUtils.setValue(entities.get(i), orderField, value);
            // Goes through update rather than the dao, so a subclass's update override also
            // applies when sorting.
            update(entities.get(i));
        }

        afterChange();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b)
    {
        // Assumes all order values are mutually Comparable, such as all Integer; mixed types make
        // compareTo throw.
        return ((Comparable) a).compareTo(b);
    }

    /**
     * 导入所用的导入器
     */
    protected CrudEntityImportor<E, K> getCrudEntityImportor() throws Exception
    {
        return new CrudEntityImportor<E, K>();
    }

    /**
     * 设置导入的列与字段的对应
     */
    protected void initImportor(CrudEntityImportor<E, K> importor) throws Exception
    {
    }

    /**
     * 导入上传的Excel文件，每行按导入器的列对应生成一条新记录，返回导入的条数
     */
    @Transactional
    public int imp(InputFile file) throws Exception
    {
        if (file == null)
            throw new NoErrorException("请选择要导入的文件");

        // The supplier is called for each imported row, so every row starts from a freshly
        // initialized entity. The count is whatever importFile returns.
        int count = getImportor().importFile(file, () ->
        {
            E entity = newEntity();
            initEntity(entity);
            return entity;
        });
        // Called once after the whole file is imported.
        afterChange();

        return count;
    }

    /**
     * 初始化好的导入器
     */
    public CrudEntityImportor<E, K> getImportor() throws Exception
    {
        if (importor == null)
        {
            importor = getCrudEntityImportor();
            initImportor(importor);
        }

        return importor;
    }
}
