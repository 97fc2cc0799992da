// Stand-in for the net.cyan framework: its client script, written into every page it renders.
// crud$ holds the page's url, its context path, the signed-in user and the parameters that ride on each request
// the page makes (own: the names ending in $ of its request but new$, the menu it was opened from, menuId$); page
// scripts may add methods to it.
// The global functions are the standard actions that the crud buttons name (query, add, show, edit,
// duplicate, deleteAll, exp, imp, up, down, showSortList, save, ok, cancel, closeWindow) over crud$.url,
// and System.openPage/showModal/showImage. On a tree, add puts the new node under the checked one. A selector's
// search box fills its select through crud$.find; a form's @Select choices follow its other values.
var crud$ = {url: '', contextPath: '', userId: null, own: ''};

crud$.init = function (url, contextPath, userId, own)
{
    crud$.url = url;
    crud$.contextPath = contextPath;
    crud$.userId = userId;
    crud$.own = own || '';
};

/** An address of this application: a path starting with "/" gets the context path. */
crud$.path = function (url)
{
    return url && url.charAt(0) == '/' && url.indexOf(crud$.contextPath + '/') != 0 ? crud$.contextPath + url : url;
};

/** An address of this application with the page's own parameters (crud$.own) that it does not give. */
crud$.address = function (url)
{
    var given = new URL(url, location.href), q = new URLSearchParams();
    new URLSearchParams(crud$.own).forEach(function (v, k)
    {
        if (!given.searchParams.has(k))
            q.append(k, v);
    });
    return given.origin != location.origin || !q.toString() ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + q;
};

crud$.go = function (method, query)
{
    location.href = crud$.address(crud$.url + '/' + method + (query ? '?' + query : ''));
};

/** The keys of the checked rows. */
crud$.keys = function ()
{
    return Array.from(document.querySelectorAll('input[name=keys]:checked')).map(function (e)
    {
        return e.value;
    });
};

crud$.checkAll = function (box)
{
    document.querySelectorAll('input[name=keys]').forEach(function (e)
    {
        e.checked = box.checked;
    });
};

/** Posts data to a method of the page (or to an address), shows a refusal, then goes back or reloads. */
crud$.post = function (method, data, back)
{
    return crud$.call(method, data).then(function (text)
    {
        if (text == null)
            return null;
        if (back)
            location.href = crud$.address(back);
        else if (back !== false)
            location.reload();
        return text;
    });
};

/** Posts data to a method of the page (or to an address) and gives its answer, null after showing a refusal. */
crud$.call = function (method, data)
{
    var url = crud$.address(method.charAt(0) == '/' ? crud$.path(method) : crud$.url + '/' + method);
    return fetch(url, {method: 'POST', body: data, credentials: 'same-origin'}).then(function (r)
    {
        return r.text().then(function (t)
        {
            if (!r.ok)
            {
                alert(t);
                return null;
            }
            return t;
        });
    });
};

/** The fields of a form of the page as request data (multipart when the form takes files). */
crud$.form = function (id)
{
    var f = document.getElementById(id);
    if (!f)
        return new URLSearchParams();
    return f.enctype == 'multipart/form-data' ? new FormData(f) : new URLSearchParams(new FormData(f));
};

/** The crud's own parameters that the page keeps (hidden fields of class crud-param), as a query. */
crud$.params = function ()
{
    var q = new URLSearchParams();
    document.querySelectorAll('input.crud-param').forEach(function (e)
    {
        if (!q.has(e.name))
            q.append(e.name, e.value);
    });
    return q;
};

/** A selector's search box: the select before it keeps its chosen items and offers those the keyword finds. */
crud$.find = function (box, url)
{
    var select = box.previousElementSibling, keyword = box.value;
    var address = crud$.address(url + '?keyword=' + encodeURIComponent(keyword));
    fetch(address, {credentials: 'same-origin'}).then(function (r)
    {
        return r.ok ? r.json() : [];
    }).then(function (items)
    {
        if (box.value != keyword)
            return;
        Array.from(select.options).forEach(function (o)
        {
            if (o.value && !o.selected)
                o.remove();
        });
        items.forEach(function (item)
        {
            if (!Array.from(select.options).some(function (o)
            {
                return o.value == item.id;
            }))
                select.add(new Option(item.text + (item.description ? ' (' + item.description + ')' : ''), item.id));
        });
    });
};

/** A form's choices that the page's @Select methods give (select[data-select]) follow the other values chosen. */
document.addEventListener('change', function (event)
{
    var form = event.target.form;
    if (!form || !event.target.name)
        return;
    form.querySelectorAll('select[data-select]').forEach(function (select)
    {
        if (select == event.target)
            return;
        var d = new URLSearchParams();
        new FormData(form).forEach(function (v, k)
        {
            if (typeof v == 'string')
                d.append(k, v);
        });
        d.set('field', select.name);
        crud$.call('selectOptions', d).then(function (t)
        {
            if (t == null)
                return;
            var value = select.value, blank = select.options.length && select.options[0].value == '';
            select.length = 0;
            if (blank)
                select.add(new Option('', ''));
            JSON.parse(t).forEach(function (o)
            {
                select.add(new Option(o[1], o[0], false, o[0] == value));
            });
        });
    });
});

var crud$go = crud$.go, crud$keys = crud$.keys, crud$checkAll = crud$.checkAll, crud$post = crud$.post,
    crud$form = crud$.form;

var System = {
    openPage: function (url)
    {
        return window.open(crud$.address(crud$.path(url)));
    },
    showModal: function (url)
    {
        return window.open(crud$.address(crud$.path(url)), '_blank', 'width=800,height=600');
    },
    showImage: function (src)
    {
        return window.open(crud$.path(src));
    }
};

function query()
{
    document.getElementById('crud$query').submit();
}

/** The statistics of the conditions (Buttons.stat): the list counted again. */
function stat()
{
    query();
}

function add(forward)
{
    var q = crud$.params();
    var node = document.querySelector('ul.crud-tree input[name=keys]:checked');
    if (node)
        q.set('parentKey', node.value);
    if (forward)
        q.set('forward', forward);
    crud$.go('add', q.toString());
}

function show(key, forward)
{
    var q = crud$.params();
    q.set('key', key);
    if (forward)
        q.set('forward', forward);
    crud$.go('show', q.toString());
}

function edit(key)
{
    show(key, '');
}

function duplicate()
{
    var k = crud$.keys();
    if (k.length != 1)
    {
        alert('请选择一条记录');
        return;
    }
    var q = crud$.params();
    q.set('key', k[0]);
    crud$.go('duplicate', q.toString());
}

function deleteAll()
{
    var k = crud$.keys();
    if (!k.length)
    {
        alert('请选择要删除的记录');
        return;
    }
    if (!confirm('确定删除选中的记录？'))
        return;
    var d = crud$.params();
    k.forEach(function (x)
    {
        d.append('keys', x);
    });
    crud$.post('deleteAll', d);
}

function exp(format)
{
    var q = crud$.form('crud$query');
    if (q instanceof FormData)
        q = new URLSearchParams(q);
    q.set('format', format || 'xls');
    crud$.go('exp', q.toString());
}

/** Lets the user choose an .xls/.xlsx file and imports it through the page's imp service. */
function imp()
{
    var input = document.createElement('input');
    input.type = 'file';
    input.accept = '.xls,.xlsx';
    input.onchange = function ()
    {
        if (!input.files.length)
            return;
        var d = new FormData();
        crud$.params().forEach(function (v, k)
        {
            d.append(k, v);
        });
        d.append('file', input.files[0]);
        crud$.call('imp', d).then(function (t)
        {
            // after a refusal too: the rows it took are listed
            if (t != null)
                alert('导入 ' + t + ' 条记录');
            location.reload();
        });
    };
    input.click();
}

/** Moves the checked row one place up (-1) or down (1) and stores the new order through the page's sort. */
function crud$move(step)
{
    var k = crud$.keys();
    if (k.length != 1)
    {
        alert('请选择一条记录');
        return;
    }
    var rows = Array.from(document.querySelectorAll('tr[data-key]')).map(function (r)
    {
        return r.getAttribute('data-key');
    });
    var i = rows.indexOf(k[0]), j = i + step;
    if (i < 0 || j < 0 || j >= rows.length)
        return;
    rows[i] = rows[j];
    rows[j] = k[0];
    var d = crud$.params();
    rows.forEach(function (x)
    {
        d.append('keys', x);
    });
    crud$.post('sort', d);
}

function up()
{
    crud$move(-1);
}

function down()
{
    crud$move(1);
}

function save()
{
    crud$.post('save', crud$.form('crud$form'), crud$.url + '?' + crud$.params().toString());
}

function ok()
{
    save();
}

function cancel()
{
    var q = crud$.params().toString();
    location.href = crud$.address(crud$.url + (q ? '?' + q : ''));
}

function closeWindow()
{
    if (window.opener)
        window.close();
    else
        history.back();
}

/** The sort list of the records the query chose: the crud's parameters and the query's fields. */
function showSortList(type)
{
    var q = crud$.params();
    var f = new URLSearchParams(crud$.form('crud$query'));
    f.delete('pageNo');
    f.forEach(function (v, k)
    {
        q.delete(k);
    });
    f.forEach(function (v, k)
    {
        q.append(k, v);
    });
    if (type)
        q.set('forward', type);
    crud$.go('showSortList', q.toString());
}
