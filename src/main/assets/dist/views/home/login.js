// { "framework": "Vue" }
// 登录页：登录成功后把用户信息存入 storage 的 USER_INFO，下次启动直接进首页
var storage = weex.requireModule('storage')
new Vue({
  el: '#root',
  render: function (h) {
    return h('text', {
      on: { click: function () { storage.setItem('USER_INFO', JSON.stringify({ name: 'guest' })) } }
    }, '登录')
  }
})
