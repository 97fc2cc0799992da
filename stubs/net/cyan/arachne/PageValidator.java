// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.commons.util.language.Language;
import net.cyan.commons.validate.ValidateException;
import net.cyan.commons.validate.annotation.FieldValidator;
import net.cyan.commons.validate.annotation.MaxLen;
import net.cyan.commons.validate.annotation.MaxVal;
import net.cyan.commons.validate.annotation.MinLen;
import net.cyan.commons.validate.annotation.MinVal;
import net.cyan.commons.validate.annotation.Pattern;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.commons.validate.annotation.Warning;
import net.cyan.crud.CrudConfig;
import net.cyan.crud.PersistenceDialect;
import net.cyan.crud.annotation.Unique;
import net.cyan.thunwind.PersistenceManager;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * Validates beans and request values against their validation rules, and reads validation errors.
 * Checks @Require, @MaxLen, @MinLen, @MaxVal, @MinVal, @Pattern and an entity's @Unique (no other row has the value
 * with the same values of its "with" fields) on the bean's properties, then the bean's own
 * {@code @FieldValidator} methods of a property that has a value (a non-null result refuses it with the words of
 * the method's {@code @Warning}, the value as {0}). A refusal names the property by its word (key "class.property",
 * as the application's words give it, for the class or a superclass).
 */
public class PageValidator
{
    private static final List<Class<? extends Annotation>> RULES = List.of(Require.class, MaxLen.class, MinLen.class,
            MaxVal.class, MinVal.class, Pattern.class, Unique.class);

    /**
     * Validates the bean; throws a validation exception when a value breaks a rule.
     */
    public void validate(Object bean, String prefix, Object page) throws Exception
    {
        validate(bean, prefix, page, true);
    }

    /**
     * Validates the bean as above; without required, an empty value passes @Require (a form checks its own fields).
     */
    public void validate(Object bean, String prefix, Object page, boolean required) throws Exception
    {
        if (bean == null)
            return;

        String base = prefix == null || prefix.isEmpty() ? "" : prefix + ".";
        Class<?> type = BeanUtils.getRealClass(bean.getClass());
        List<Method> validators = new ArrayList<>();
        for (Method method : type.getMethods())
        {
            if (method.getAnnotation(FieldValidator.class) != null && method.getParameterCount() == 0)
                validators.add(method);
        }
        for (PropertyInfo property : BeanUtils.getProperties(type, null))
        {
            // only the properties with a rule or a field validator are read
            if (!property.isReadable() || RULES.stream().noneMatch(rule -> property.getAnnotation(rule) != null)
                    && validators.stream().noneMatch(m -> isFor(m, property)))
                continue;

            Object value = property.get(bean);
            String name = base + property.getName();
            String label = label(type, property.getName());
            boolean empty = value == null || "".equals(value)
                    || value instanceof Collection && ((Collection<?>) value).isEmpty();
            if (required && property.getAnnotation(Require.class) != null && empty)
                throw new ValidateException(name, value, (label == null ? property.getName() : label) + "不能为空");
            if (empty)
                continue;

            MaxLen maxLen = property.getAnnotation(MaxLen.class);
            if (maxLen != null && value.toString().length() > maxLen.value())
                throw new ValidateException(name, value, tip(label, "validate.maxlen", maxLen.value()));
            MinLen minLen = property.getAnnotation(MinLen.class);
            if (minLen != null && value.toString().length() < minLen.value())
                throw new ValidateException(name, value, tip(label, "validate.minlen", minLen.value()));
            MaxVal maxVal = property.getAnnotation(MaxVal.class);
            if (maxVal != null && value instanceof Number
                    && new BigDecimal(value.toString()).compareTo(new BigDecimal(maxVal.value())) > 0)
                throw new ValidateException(name, value, tip(label, "validate.maxval", maxVal.value()));
            MinVal minVal = property.getAnnotation(MinVal.class);
            if (minVal != null && value instanceof Number
                    && new BigDecimal(value.toString()).compareTo(new BigDecimal(minVal.value())) < 0)
                throw new ValidateException(name, value, tip(label, "validate.minval", minVal.value()));
            Pattern pattern = property.getAnnotation(Pattern.class);
            if (pattern != null && !value.toString().matches(pattern.value()))
                throw new ValidateException(name, value,
                        tip(label, pattern.message().isEmpty() ? "validate.pattern" : pattern.message(), value));
            Unique unique = property.getAnnotation(Unique.class);
            if (unique != null && isTaken(bean, type, property.getName(), value, unique.with()))
                throw new ValidateException(name, value, tip(label, "validate.unique", value));
            for (Method validator : validators)
            {
                if (isFor(validator, property) && invoke(validator, bean) != null)
                    throw new ValidateException(name, value,
                            tip(label, validator.getAnnotation(Warning.class).value(), value));
            }
        }
    }

    /**
     * Tells whether another stored row of the entity has the value in the field together with the bean's values of
     * the other fields (a null matching a null); the bean's own row, by its key, is not counted.
     */
    private static boolean isTaken(Object bean, Class<?> type, String field, Object value, String[] with)
            throws Exception
    {
        if (!PersistenceManager.getManager("").isEntity(type))
            return false;
        List<Object> args = new ArrayList<>(List.of(value));
        StringBuilder oql = new StringBuilder("select t from " + type.getName() + " t where t." + field + "=:1");
        for (String other : with)
        {
            Object v = BeanUtils.getValue(bean, other);
            if (v != null)
                args.add(v);
            oql.append(" and t.").append(other).append(v == null ? " is null" : "=:" + args.size());
        }
        PersistenceDialect dialect = CrudConfig.getPersistenceDialect();
        Object key = dialect.getKey(bean, null);
        for (Object row : new GeneralDao()
        {
        }.oqlQuery(oql.toString(), args.toArray()))
        {
            if (!Objects.equals(key, dialect.getKey(row, null)))
                return true;
        }
        return false;
    }

    private static boolean isFor(Method validator, PropertyInfo property)
    {
        return validator.getAnnotation(FieldValidator.class).value().equals(property.getName());
    }

    private static Object invoke(Method validator, Object bean) throws Exception
    {
        try
        {
            return validator.invoke(bean);
        }
        catch (InvocationTargetException ex)
        {
            throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
        }
    }

    /**
     * The word of the property (key "class.property") for the class or the nearest superclass that has one, or null.
     */
    private static String label(Class<?> type, String property)
    {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            String word = Language.getLanguage().getWord(c.getName() + "." + property);
            if (word != null)
                return word;
        }
        return null;
    }

    /**
     * The words of the message key with {0} as the argument, after the property's word unless they name it.
     */
    private static String tip(String label, String key, Object argument)
    {
        String words = Language.getLanguage().getWord(key, key).replace("{0}", String.valueOf(argument));
        return label == null || words.contains(label) ? words : label + words;
    }

    /**
     * Tells whether the exception reports a failed validation.
     */
    public boolean isValidateException(Throwable ex)
    {
        return ex instanceof ValidateException;
    }

    /**
     * Returns the message of a validation exception.
     */
    public String getMessage(Throwable ex)
    {
        if (ex instanceof ValidateException)
        {
            ValidateException v = (ValidateException) ex;
            return String.valueOf(v.getTip()).replace("${property}", v.getProperty());
        }
        String display = displayMessage(ex);
        return display != null ? display : ex.getMessage();
    }

    /**
     * The message an exception carries for the user (its getDisplayMessage()), or null.
     */
    static String displayMessage(Throwable ex)
    {
        try
        {
            Object display = ex.getClass().getMethod("getDisplayMessage").invoke(ex);
            return display == null ? null : display.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns the property whose value failed a validation.
     */
    public String getProperty(Throwable ex)
    {
        return ex instanceof ValidateException ? ((ValidateException) ex).getProperty() : null;
    }
}
